/*
 * Shows a profile as rows of key and value, taking the label for position i from keys and the
 * value from list, and reusing a row view when the list view hands one back.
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

public class ListViewAdapterProfile extends BaseAdapter {

    private Context context;
    private String[] keys;
    private ArrayList<String> list;

    /**
     * keys must have at least as many entries as list, since the count follows list and getView
     * reads keys[i].
     */
    public ListViewAdapterProfile(Context context, String[] keys, ArrayList<String> list){

        this.context = context;
        this.keys = keys;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater layoutInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a missing view is inflated, because a passed view was already inflated from this
        // same layout.
        if (view == null){

            view = layoutInflater.inflate(R.layout.item_list_view_profile,viewGroup,false);

        }

        // Recycled rows must be refilled with the data of the current position
        TextView tvKey = view.findViewById(R.id.tvKey_item_list_view_profile);
        TextView tvValue = view.findViewById(R.id.tvValue_item_list_view_profile);

        String key = keys[i];
        String value = list.get(i);

        tvKey.setText(key);
        tvValue.setText(value);

        return view;
    }
}
