/*
 * Row contract for ListViewAdapter: a title and a section-header flag.
 */
package norrotor.src.tartiweb.nuve;

public interface IListViewItem {
    String getTitle();
    boolean isSection();
}
