/*
 * Lists a fixed set of device models, each row showing a model name with its picture. The images
 * and models arrays run in parallel and are matched by index. getView fills a recycled row through
 * a ViewHolder kept as the view's tag, so lookups by id happen only when a row is first inflated.
 */
package norrotor.src.tartiweb.nuve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import norrotor.src.tartiweb.R;

public class LVAdapterBluetoothDevice extends BaseAdapter {
    /**
     * Must keep the same order and length as models, because getView reads images[i] for every
     * position counted from models.
     */
    private int[] images = {
            R.drawable.bc_401,
            R.drawable.dc_13c,
            R.drawable.dc_360,
            R.drawable.mc_180,
            R.drawable.mc_580,
            R.drawable.mc_780,
            R.drawable.mc_780_s,
            R.drawable.mc_780_blk,
            R.drawable.mc_980,
            R.drawable.rd545,
            R.drawable.rd_953,
            R.drawable.sc_240,
            R.drawable.sc_330
    };

    private String[] models = {
            "BC-401",
            "DC-13C",
            "DC-360",
            "MC-180",
            "MC-580",
            "MC-780",
            "MC-780S",
            "MC-780-BLK",
            "MC-980",
            "RD-545",
            "RD-953",
            "SC-240",
            "SC-330"
    };

    private LayoutInflater layoutInflater = null;

    public LVAdapterBluetoothDevice(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count comes from models alone, so images must have at least as many entries.
        return models.length;
    }

    @Override
    public Object getItem(int i) {
        return models[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        // A null view means there is no row to recycle, so a new one is inflated and its holder
        // made; otherwise the holder stored earlier is read back from the tag.
        if (view == null) {

            view = layoutInflater.inflate(R.layout.item_list_view_bluetooth_device, viewGroup, false);

            holder = new ViewHolder();

            ImageView imageView = view.findViewById(R.id.imageView_item_list_view_bluetooth_device);
            TextView textView = view.findViewById(R.id.textView_item_list_view_bluetooth_device);

            holder.imageView = imageView;
            holder.textView = textView;

            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();
        }

        holder.imageView.setImageResource(images[i]);
        holder.textView.setText(models[i]);

        return view;
    }

    private class ViewHolder {

        ImageView imageView;
        TextView textView;
    }
}
