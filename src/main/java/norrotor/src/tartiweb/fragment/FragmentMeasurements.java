package norrotor.src.tartiweb.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import norrotor.src.tartiweb.R;
import norrotor.src.tartiweb.activity.ActivityMeasurementDetail;
import norrotor.src.tartiweb.database.FSQLite;
import norrotor.src.tartiweb.database.FSQLiteTable;
import norrotor.src.tartiweb.model.MListViewMeasurements;
import norrotor.src.tartiweb.model.MMeasurement;
import norrotor.src.tartiweb.nuve.IListViewItem;
import norrotor.src.tartiweb.nuve.ListViewAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;

/**
 * Every stored reading, newest first, under a section row for each month.
 */
public class FragmentMeasurements extends Fragment {

    private static final String[] MONTHS = {"Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık"};

    private Context context;
    private final ArrayList<IListViewItem> items = new ArrayList<>();

    /**
     * Must run before the view is created. A reading whose DateTime is not "yyyy-MM-dd HH:mm:ss"
     * ends the list there with a ParseException.
     */
    public void initialize(Context context) throws IllegalAccessException, NoSuchFieldException, JSONException, ParseException {
        this.context = context;
        FSQLite db = new FSQLite(context);
        ArrayList<Object> rows = db.getFrom(FSQLiteTable.Measurement, null, "DateTime");
        db.close();

        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String section = null;
        for (Object row : rows) {
            MMeasurement m = (MMeasurement) row;
            calendar.setTime(input.parse(m.DateTime));
            String month = MONTHS[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR);
            if (!month.equals(section)) {
                section = month;
                MListViewMeasurements sectionRow = new MListViewMeasurements();
                sectionRow.isSection = true;
                sectionRow.textValue = month;
                items.add(sectionRow);
            }
            MListViewMeasurements item = new MListViewMeasurements();
            item.measurementId = m.ID;
            item.textValue = output.format(calendar.getTime()) + "    " + m.Weight + " kg";
            items.add(item);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (items.isEmpty())
            return inflater.inflate(R.layout.layout_no_data, container, false);

        View view = inflater.inflate(R.layout.fragment_measurements, container, false);
        ListView listView = view.findViewById(R.id.listView_fragment_measurements);
        listView.setAdapter(new ListViewAdapter(context, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MListViewMeasurements item = (MListViewMeasurements) items.get(position);
                if (item.isSection) return;
                Intent intent = new Intent(context, ActivityMeasurementDetail.class);
                intent.putExtra("measurementId", item.measurementId);
                startActivity(intent);
            }
        });
        return view;
    }
}
