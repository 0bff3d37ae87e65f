/*
 * Adapts an ArrayList of Bildirim to a list view with one row per entry, putting the message and
 * cal text into the two text views of the listviewcustom layout.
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

public class BildirimAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<Bildirim> bildirimArrayList;

    /**
     * The list is held by reference, so changes to the same list show up when the list view next
     * asks for rows.
     */
    public BildirimAdapter(Activity activity, ArrayList<Bildirim> bildirimArrayList) {
        layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bildirimArrayList = bildirimArrayList;
    }

    @Override
    public int getCount() {
        return bildirimArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return bildirimArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow positions rather than entries.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row and leaves the passed recycled view unused.
        View vi = layoutInflater.inflate(R.layout.listviewcustom,null);
        TextView notificationMsg = vi.findViewById(R.id.notificationmsg);
        TextView notificationCal = vi.findViewById(R.id.notificationcal);

        Bildirim b = bildirimArrayList.get(i);
        notificationMsg.setText(b.getMessage());
        notificationCal.setText(b.getCal());

        return vi;
    }
}
