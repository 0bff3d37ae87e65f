/*
 * Shows a mixed list of IListViewItem rows, inflating either a section header layout or an item
 * layout for each position depending on isSection, and setting the title text in both cases.
 */
package norrotor.src.tartiweb.nuve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norrotor.src.tartiweb.R;

import java.util.ArrayList;

public class ListViewAdapter  extends BaseAdapter {


    private ArrayList<IListViewItem> item;
    private Context context;

    /**
     * Leaves context and item null, so getCount and getView need the two-argument constructor.
     */
    public ListViewAdapter() {
    }

    public ListViewAdapter(Context context, ArrayList<IListViewItem> item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public int getCount() {
        return item.size();
    }

    @Override
    public Object getItem(int i) {
        return item.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Each call inflates a fresh view of the matching layout and ignores the recycled view, so
        // a header row is never reused as an item row or the other way round.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v;

        if (item.get(i).isSection()){

            v = inflater.inflate(R.layout.section_list_view_measurements, viewGroup, false);

            TextView tvSection = v.findViewById(R.id.tvSection_list_view_measurements);
            tvSection.setText(item.get(i).getTitle());

        } else {

            v = inflater.inflate(R.layout.item_list_view_measurements, viewGroup, false);

            TextView tvItem = v.findViewById(R.id.tvItem_list_view_measurements);
            tvItem.setText(item.get(i).getTitle());
        }

        return v;
    }
}
