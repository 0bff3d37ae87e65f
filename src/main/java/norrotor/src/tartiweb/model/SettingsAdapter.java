/*
 * Adapts an ArrayList of Settings to a list view, putting the getFirst and getSecond text of each
 * entry into a listviewcustom row, the same layout and view ids that BildirimAdapter uses.
 */
package norrotor.src.tartiweb.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norrotor.src.tartiweb.R;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<Settings> settingsArrayList;

    public SettingsAdapter(Activity activity, ArrayList<Settings> settingsArrayList) {
        layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is held by reference, and the adapter reads it afresh on every getCount and
        // getView.
        this.settingsArrayList = settingsArrayList;
    }

    @Override
    public int getCount() {
        return settingsArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return settingsArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call, and the recycled view passed in is not used.
        View vi = layoutInflater.inflate(R.layout.listviewcustom,null);
        TextView first_ = vi.findViewById(R.id.notificationmsg);
        TextView second_ = vi.findViewById(R.id.notificationcal);

        Settings s = settingsArrayList.get(i);
        first_.setText(s.getFirst());
        second_.setText(s.getSecond());

        return vi;
    }
}
