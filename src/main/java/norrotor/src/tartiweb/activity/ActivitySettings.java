/*
 * Shows a two-row settings list, a device row and a tare row, whose values come from default
 * SharedPreferences and are held in the parallel arrays setList and setValueList. Every change
 * writes into setValueList first. Then settingsArray is cleared and refilled from both arrays, and
 * the adapter is notified, so the rows follow setValueList's current entries. Tapping the first
 * row hands off to ListBaskul and closes this screen. When started with a "signal" sendSignal
 * extra, the activity pairs with the named device through NoctBluetooth. As that helper's
 * NCallback, it receives toasts and a new device code, both applied on the UI thread.
 */
package norrotor.src.tartiweb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Toast;

import norrotor.src.tartiweb.R;
import norrotor.src.tartiweb.helper.F;
import norrotor.src.tartiweb.model.MMeasurement;
import norrotor.src.tartiweb.model.Settings;
import norrotor.src.tartiweb.model.SettingsAdapter;
import norrotor.src.tartiweb.nuvebluetooth.NCallback;
import norrotor.src.tartiweb.nuvebluetooth.NCallbackType;
import norrotor.src.tartiweb.nuvebluetooth.NDuration;
import norrotor.src.tartiweb.nuvebluetooth.NoctBluetooth;

import java.util.ArrayList;

/**
 * This class provides the use of application settings.
 */
public class ActivitySettings extends AppCompatActivity implements NCallback {
    /**
     * Row labels and row values, kept parallel by index; only the first setList.length values are
     * ever turned into rows.
     */
    private String[] setList;
    private String[] setValueList;
    private ListView listView;
    SettingsAdapter setAdapter;
    private NoctBluetooth nBLe;
    SharedPreferences preferences;
    /**
     * This list is handed to the adapter; it is only cleared and refilled, never reassigned.
     */
    final ArrayList<Settings> settingsArray = new ArrayList<>();
    String sendSignal = "";
    String deviceName = "";
    MMeasurement measurement = new MMeasurement();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        else getWindow().setStatusBarColor(Color.BLACK);
        // Created with this activity as its NCallback, so toast and refreshSettingsMacAddress
        // below are how it reports back.
        nBLe = new NoctBluetooth(this);
        SpannableStringBuilder actionBarTitle = new SpannableStringBuilder("Ayarlar");
        // The span end of 7 is the length of the title string.
        actionBarTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(actionBarTitle);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored as a float and widened to double; with nothing stored, the tare row shows "0.0".
        final double tare = preferences.getFloat("client_tare", 0);
        final String deviceCode = preferences.getString("preferences_device_code", "");
        Log.d("deniz", deviceCode + "deniz " + preferences.getString("preferences_device_code", null));
        listView = findViewById(R.id.listview_settings);
        setList = new String[]{"Cihaz Seçiniz", "Dara"};
        setValueList = new String[]{deviceCode, String.valueOf(tare), ""};

        for (int i = 0; i < setList.length; i++) {
            settingsArray.add(new Settings(setList[i], setValueList[i]));
        }
        setAdapter = new SettingsAdapter(this, settingsArray);
        listView.setAdapter(setAdapter);

        // The null check comes first because calling equals on a missing extra would throw. Only a
        // "signal" value triggers pairing, and the device code is read again from preferences
        // before the rows are rebuilt.
        if (getIntent().getStringExtra("sendSignal") != null && getIntent().getStringExtra("sendSignal").equals("signal")) {
            deviceName = getIntent().getStringExtra("deviceName");
            setValueList[0] = preferences.getString("preferences_device_code", "");
            nBLe.pair(deviceName);
            settingsArray.clear();
            for (int i = 0; i < setList.length; i++) {
                settingsArray.add(new Settings(setList[i], setValueList[i]));
            }
            setAdapter.notifyDataSetChanged();
        }
        // Position 0 replaces this screen with the device list; position 1 opens the tare picker
        // in place.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    Intent listBaskul = new Intent(ActivitySettings.this, ListBaskul.class);
                    startActivity(listBaskul);
                    finish();
                }
                if (i == 1) {
                    setTare(view);
                }
            }
        });
    }

    /**
     * Allows to set the value of tare through a number picker dialog.
     * @param view The clicked list row of the tare setting.
     */
    private void setTare(View view) {
        // Picker indexes 0 to 4 map onto TARES, so the picker displays strings while getValue
        // returns an index.
        final Dialog dialog = F.getDialogInstanceOf(R.layout.dialog_number_picker_one_component, this);
        final String[] TARES = {"0.0", "0.5", "1.0", "1.5", "2.0"};
        final NumberPicker np = dialog.findViewById(R.id.np_dialog_number_picker_one_component);
        np.setMinValue(0);
        np.setMaxValue(TARES.length - 1);
        np.setDisplayedValues(TARES);
        F.setNPDividerColor(np, Color.parseColor("#00CC58"));
        // A value of -1 marks that no tare is stored. The exact == checks hold because 0.5, 1, 1.5
        // and 2 are exact in float. A stored 1.5 selects index 3, while 0 or any other value
        // leaves the picker where it starts.
        double clickedTare = preferences.getFloat("client_tare", -1);
        if (clickedTare != -1) {
            if (clickedTare == 0.5) np.setValue(1);
            if (clickedTare == 1) np.setValue(2);
            if (clickedTare == 1.5) np.setValue(3);
            if (clickedTare == 2) np.setValue(4);
        }
        Button btnNPOK = dialog.findViewById(R.id.btnOK_dialog_number_picker_one_component);
        btnNPOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The string at the chosen index becomes the row value and, once parsed, the
                // stored float; index 2 gives "1.0" and stores 1.0f. apply writes the preference
                // asynchronously.
                String selectedTare = TARES[np.getValue()];
                setValueList[1] = selectedTare;
                dialog.dismiss();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putFloat("client_tare", Float.valueOf(selectedTare));
                editor.apply();
                // Rebuilds the rows from setList and setValueList so the tare row shows the new
                // value.
                settingsArray.clear();
                for (int i = 0; i < setList.length; i++) {

                    settingsArray.add(new Settings(setList[i], setValueList[i]));
                }
                setAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuItemClose_activity_web_view) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void toast(final String msg, final NDuration duration) {
        // Posts to the UI thread so the callback can be called from any thread; a duration other
        // than SHORT or LONG shows nothing.
        this.runOnUiThread(new Runnable() {
            public void run() {
                switch (duration) {
                    case SHORT:
                        Toast.makeText(ActivitySettings.this, msg, Toast.LENGTH_SHORT).show();
                        break;
                    case LONG:
                        Toast.makeText(ActivitySettings.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void log(String s, NCallbackType type) {
    }

    @Override
    public void refreshSettingsMacAddress(final String deviceCode) {
        // Only updates the shown device value; nothing here writes deviceCode to preferences, so
        // reopening the screen shows the stored code again.
        this.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("deniz refresh", deviceCode);
                setValueList[0] = deviceCode;
                settingsArray.clear();
                for (int i = 0; i < setList.length; i++) {
                    settingsArray.add(new Settings(setList[i], setValueList[i]));
                }
                setAdapter.notifyDataSetChanged();
            }
        });
    }
}
