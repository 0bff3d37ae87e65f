/*
 * A row for ListViewAdapter, titled by textValue and tagged with measurementId, that is drawn as a
 * section header when isSection is true and as a plain item otherwise.
 */
package norrotor.src.tartiweb.model;

import norrotor.src.tartiweb.nuve.IListViewItem;

public class MListViewMeasurements implements IListViewItem {

    public int measurementId = 0;
    public boolean isSection = false;
    public String textValue = "";

    @Override
    public String getTitle() {
        return textValue;
    }

    @Override
    public boolean isSection() {
        return isSection;
    }

}
