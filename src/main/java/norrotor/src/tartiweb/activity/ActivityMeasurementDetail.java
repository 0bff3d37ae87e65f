package norrotor.src.tartiweb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import norrotor.src.tartiweb.R;
import norrotor.src.tartiweb.database.FSQLite;
import norrotor.src.tartiweb.database.FSQLiteTable;
import norrotor.src.tartiweb.helper.F;
import norrotor.src.tartiweb.model.GeneralSegmental;
import norrotor.src.tartiweb.model.MMeasurement;
import norrotor.src.tartiweb.model.MSync;
import norrotor.src.tartiweb.nuve.ListViewAdapterProfile;
import norrotor.src.tartiweb.trait.SaveMeasurementRequest;
import norrotor.src.tartiweb.trait.TartiWebTrait;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored reading as label/value rows. For a segmental model, the last rows open the segment
 * values of fat, muscle and fat-free mass. With "wannaSync" the reading is uploaded if its Sync row
 * has not been sent yet.
 */
public class ActivityMeasurementDetail extends AppCompatActivity {

    private static final GeneralSegmental[] SEGMENTALS = {GeneralSegmental.FAT, GeneralSegmental.MUSCLE, GeneralSegmental.FFM};

    private MMeasurement measurement;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement_detail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); else getWindow().setStatusBarColor(Color.BLACK);
        SpannableStringBuilder actionBarTitle = new SpannableStringBuilder("Ölçüm Detayı");
        actionBarTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(actionBarTitle);

        int measurementId = getIntent().getIntExtra("measurementId", 0);
        FSQLite fsqLite = new FSQLite(this);
        try {
            JSONObject where = new JSONObject();
            where.put("ID", measurementId);
            ArrayList<Object> rows = fsqLite.getFrom(FSQLiteTable.Measurement, where, null);
            if (!rows.isEmpty()) measurement = (MMeasurement) rows.get(0);
        } catch (JSONException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        fsqLite.close();
        if (measurement == null) {
            finish();
            return;
        }

        ArrayList<String> keys = new ArrayList<>(Arrays.asList("Tarih", "Model", "Ağırlık", "Yağ Oranı", "Yağ Kütlesi", "Su",
                "Kas", "Kemik", "İç Yağlanma", "BMR", "BMI", "Metabolik Yaş"));
        ArrayList<String> values = new ArrayList<>(Arrays.asList(date(measurement.DateTime), measurement.Model,
                measurement.Weight + " kg", measurement.FatRate + " %", measurement.FatMass + " kg", measurement.TotalBodyWater + " kg",
                measurement.MuscleMass + " kg", measurement.BoneMass + " kg", String.valueOf(measurement.VisceralFatRate),
                measurement.BMRB + " kcal", String.valueOf(measurement.BMI), String.valueOf(F.getMetabolicAge(measurement))));
        final int firstSegmentalRow = keys.size();
        if (F.isSegmental(measurement.Model)) {
            for (GeneralSegmental segmental : SEGMENTALS) {
                keys.add(segmental.toString());
                values.add("Bölgesel ›");
            }
        }

        ListView listView = findViewById(R.id.listView_activity_measurement_detail);
        listView.setAdapter(new ListViewAdapterProfile(this, keys.toArray(new String[0]), values));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= firstSegmentalRow) openSegmental(SEGMENTALS[position - firstSegmentalRow]);
            }
        });

        if (getIntent().getBooleanExtra("wannaSync", false)) sync(measurementId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemClose_activity_web_view) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" shown as "dd-MM-yyyy HH:mm"; any other text is shown as it is.
     */
    private String date(String dateTime) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime));
        } catch (ParseException | NullPointerException e) {
            return dateTime;
        }
    }

    private void openSegmental(GeneralSegmental segmental) {
        MMeasurement m = measurement;
        double[] values;
        switch (segmental) {
            case FAT:
                values = new double[]{m.TrunkFatMass, m.RightArmFatMass, m.RightLegFatMass, m.LeftArmFatMass, m.LeftLegFatMass};
                break;
            case MUSCLE:
                values = new double[]{m.TrunkMuscleMass, m.RightArmMuscle, m.RightLegMuscle, m.LeftArmMuscleMass, m.LeftLegMuscle};
                break;
            default:
                values = new double[]{m.TrunkFFM, m.RightArmFFM, m.RightLegFFM, m.LeftArmFFM, m.LeftLegFFM};
                break;
        }
        Intent intent = new Intent(this, ActivitySegmentalDetail.class);
        intent.putExtra("baslik", segmental.toString());
        intent.putExtra("trunk", values[0]);
        intent.putExtra("rightArm", values[1]);
        intent.putExtra("rightLeg", values[2]);
        intent.putExtra("leftArm", values[3]);
        intent.putExtra("leftLeg", values[4]);
        startActivity(intent);
    }

    /**
     * Uploads this reading as ActivityMain's send does, if its Sync row still has ExternalID 0.
     */
    private void sync(final int measurementId) {
        if (!F.isConnectedToNetwork(this)) return;
        final String memberEmail = PreferenceManager.getDefaultSharedPreferences(this).getString("client_email", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                FSQLite fsqLite = new FSQLite(ActivityMeasurementDetail.this);
                try {
                    JSONObject where = new JSONObject();
                    where.put("SystemID", measurementId);
                    where.put("ExternalID", 0);
                    ArrayList<Object> syncs = fsqLite.getFrom(FSQLiteTable.Sync, where, null);
                    if (!syncs.isEmpty()) {
                        TartiWebTrait trait = new TartiWebTrait();
                        trait.setToken();
                        SaveMeasurementRequest request = new SaveMeasurementRequest();
                        request.map(measurement, memberEmail);
                        JSONObject changes = new JSONObject();
                        changes.put("ExternalID", trait.saveMeasurementResult(request));
                        fsqLite.update(FSQLiteTable.Sync, ((MSync) syncs.get(0)).ID, changes);
                    }
                } catch (JSONException | NoSuchFieldException | IllegalAccessException | ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
                fsqLite.close();
            }
        }).start();
    }
}
