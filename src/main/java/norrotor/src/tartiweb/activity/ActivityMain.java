/*
 * Main screen of the app: it hosts four tabs in a pager, starts scale measurements over Bluetooth
 * and receives the results through the NCallback methods, and syncs measurements between the local
 * database and the server. Each reading that arrives in log() is stored as a Measurement row plus
 * a Sync row with SType 3 and ExternalID 0. syncSend uploads Sync rows whose ExternalID is 0 and
 * writes back the server id, while syncAsCloud and download fetch server measurements that no
 * SType 3 Sync row names yet. Profile and paired-device values come from the default
 * SharedPreferences. Sync work runs on worker threads that touch views only through runOnUiThread,
 * and a sync that adds data reloads the screen with reSet().
 */
package norrotor.src.tartiweb.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import norrotor.src.tartiweb.R;
import norrotor.src.tartiweb.database.FSQLite;
import norrotor.src.tartiweb.database.FSQLiteTable;
import norrotor.src.tartiweb.fragment.FragmentLastMeasurement;
import norrotor.src.tartiweb.fragment.FragmentMeasurements;
import norrotor.src.tartiweb.fragment.FragmentOther;
import norrotor.src.tartiweb.fragment.FragmentProfile;
import norrotor.src.tartiweb.helper.F;
import norrotor.src.tartiweb.model.MMeasurement;
import norrotor.src.tartiweb.model.MSummaryMeasurement;
import norrotor.src.tartiweb.model.MSync;
import norrotor.src.tartiweb.nuve.MainPagerAdapter;
import norrotor.src.tartiweb.nuve.SwipeControlledViewPager;
import norrotor.src.tartiweb.nuvebluetooth.NCallback;
import norrotor.src.tartiweb.nuvebluetooth.NCallbackType;
import norrotor.src.tartiweb.nuvebluetooth.NDuration;
import norrotor.src.tartiweb.nuvebluetooth.NoctBluetooth;
import norrotor.src.tartiweb.trait.SaveMeasurementRequest;
import norrotor.src.tartiweb.trait.TartiWebTrait;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NCallback so the NoctBluetooth instance built in onCreate can hand back readings
 * (log), messages (toast) and device names (refreshSettingsMacAddress) to this screen.
 */
public class ActivityMain extends AppCompatActivity implements NCallback
{
    private TabLayout                       tabLayout;
    private SwipeControlledViewPager        viewPager;

    /**
     * Created in onCreate with this activity as its callback and used here only to start a
     * measurement from the menu.
     */
    private NoctBluetooth                   nBLe;

    /**
     * Package-private, so other classes could read it. Here it only receives each new reading
     * through setData and is then logged.
     */
    MMeasurement                            measurement       = new MMeasurement();
    /**
     * Default SharedPreferences, assigned in onCreate before any menu action or scale callback
     * reads it. It holds the paired device code and the client's tare, gender, body type, height,
     * birth date, id and email.
     */
    SharedPreferences                       preferences;
    /**
     * Kept as a field, unlike the other fragments, so onCreate can call goToNoti on it after set()
     * has built the pager.
     */
    private FragmentOther                   fragmentOther;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On API 23 and above the light status bar flag makes the status bar icons dark. Older
        // versions get a black status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        else
        {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setElevation(0);
        }
        // Passing this registers the activity as the receiver of the scale's results, so this must
        // happen before any measurement can be started from the menu.
        nBLe = new NoctBluetooth(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The log lines print the stored device code and tare. An unset code logs as an empty
        // string and an unset tare as 0.0.
        Log.d("devDeviceCode", "" + preferences.getString("preferences_device_code", ""));
        Log.d("devTare", "" + preferences.getFloat("client_tare", 0f));
        // An empty title leaves the action bar without text above the tabs.
        setTitle("");
        set();
        // Asked on every creation, including each reSet() restart; askPermissions only prompts
        // while a permission is still missing.
        askPermissions();
        Log.d("App, ", "onCreate: token present: "
                + (PreferenceManager.getDefaultSharedPreferences(this).getString("push_notification_device_token", null) != null));
        // A launch from a notification opens index 3, the fourth tab ("Diğer") added in set().
        // goToNoti is then called on the fragment that set() stored, so set() must run before this
        // block.
        if (getIntent().getBooleanExtra("comesFromNoti", false))
        {
            viewPager.setCurrentItem(3);
            fragmentOther.goToNoti();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        return true;
    }

    /**
     * Handles two menu items and returns true for them. Any other item returns false, leaving it
     * to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.menuItemGetNewMeasurement_activity_main)
        {
            // A stored device code is treated as a paired scale. Without one the user gets a
            // dialog that can open ActivitySettings to choose a device, and no measurement starts.
            if(preferences.getString("preferences_device_code", null) != null)
            {
                // All profile values go to the scale as strings. Missing gender and body type
                // become "-1", a missing birth date "", and height is truncated, so 175.9 is sent
                // as "175".
                nBLe.measure(String.valueOf(preferences.getFloat("client_tare", 0f)),
                        String.valueOf(preferences.getInt("client_gender", -1)),
                        String.valueOf(preferences.getInt("client_body_type", -1)),
                        String.valueOf((int)preferences.getFloat("client_height", 0f)),
                        preferences.getString("client_birth_date", ""));
            }
            else
            {
                // The dialog is not cancelable, so only its two buttons close it; "Cihaz Seçiniz"
                // opens settings and leaves this screen underneath.
                new AlertDialog.Builder(this).setTitle("Uyarı").setMessage("Eşleşilen bir cihaz bulunmamaktadır.").setCancelable(false)
                        .setNegativeButton("İptal", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("Cihaz Seçiniz", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(ActivityMain.this, ActivitySettings.class);
                        startActivity(intent);
                    }
                }).show();
            }
            return true;
        }
        // The sync item first checks the network and then offers upload, download or cancel in
        // askSync().
        if (item.getItemId() == R.id.menuItemSync_activity_main)
        {
            askSync();
            return true;
        }
        return false;
    }

    /**
     * Only request code 1 with RESULT_OK and a non-null Intent is handled. A missing measurementId
     * extra becomes 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && data != null && resultCode == RESULT_OK)
        {
            // reSet() starts a fresh copy of this screen and finishes this one. The detail screen
            // is started afterwards from the finishing instance, with wannaSync set to true.
            reSet();
            int measurementId = data.getIntExtra("measurementId", 0);
            Intent intent = new Intent(this, ActivityMeasurementDetail.class);
            intent.putExtra("measurementId", measurementId);
            intent.putExtra("wannaSync", true);
            startActivity(intent);
        }
    }

    /**
     * Builds the four fragments, calls initialize(this) on each, and adds them in the order that
     * fixes tab positions 0 to 3. Icons, tints and the notification jump in onCreate all rely on
     * that order and count.
     */
    private void set()
    {
        tabLayout = findViewById(R.id.tabLayout_activity_main);
        tabLayout.setBackgroundColor(Color.parseColor("#F1F1F1"));
        tabLayout.setElevation(10);
        viewPager = findViewById(R.id.viewPager_activity_main);

        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        FragmentLastMeasurement fragmentLastMeasurement = new FragmentLastMeasurement();
        fragmentLastMeasurement.initialize(ActivityMain.this);
        FragmentMeasurements fragmentMeasurements = new FragmentMeasurements();
        // If initialize on the measurements fragment throws one of the listed exceptions, the
        // trace is printed and the fragment is still added as tab 1.
        try
        {
            fragmentMeasurements.initialize(ActivityMain.this);
        }
        catch (IllegalAccessException | NoSuchFieldException | JSONException | ParseException e)
        {
            e.printStackTrace();
        }
        FragmentProfile fragmentProfile = new FragmentProfile();
        fragmentProfile.initialize(ActivityMain.this);
        fragmentOther = new FragmentOther();
        fragmentOther.initialize(ActivityMain.this);

        mainPagerAdapter.add(fragmentLastMeasurement, "Ölçüm");
        mainPagerAdapter.add(fragmentMeasurements, "Ölçümler");
        mainPagerAdapter.add(fragmentProfile, "Profil");
        mainPagerAdapter.add(fragmentOther, "Diğer");

        viewPager.setAdapter(mainPagerAdapter);
        // Only onPageSelected does work: it tints the selected tab's icon green and the others
        // black.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                tabLayout.getTabAt(position).getIcon().setColorFilter(Color.parseColor("#00CC58"), PorterDuff.Mode.SRC_IN);
                // The bound 4 matches the number of pages added above. A new tab needs this bound,
                // the icon calls and the tint calls updated together, or getTabAt returns null for
                // the missing index.
                for(int i = 0; i < 4; i++)
                    if (position != i) tabLayout.getTabAt(i).getIcon().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter's titles. The icons below are set
        // after it because tabs created earlier would be replaced.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.getTabAt(0).setIcon(R.drawable.ic_insert_chart_black_24dp);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_line_weight_black_24dp);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_person_black_24dp);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_store_black_24dp);

        // The page listener fires only when the page changes, so the starting tint of the first
        // tab is set here.
        tabLayout.getTabAt(0).getIcon().setColorFilter(Color.parseColor("#00CC58"), PorterDuff.Mode.SRC_IN);

    }

    /**
     * Relaunches this activity with its current Intent, extras included, and finishes the running
     * one. The zero transition hides the swap, so the reload looks like an in-place refresh of
     * every tab.
     */
    private void reSet()
    {
        startActivity(getIntent());
        finish();
        overridePendingTransition(0, 0);
    }

    // PERMISSIONS

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 21 matches the request code in askPermissions. grantResults follows that request's order
        // (location, then storage), and a denial asks again while Android still shows the prompt
        // for a permission. An interrupted request has no results and asks nothing.
        if (requestCode == 21)
        {
            if(grantResults.length == 2 && (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED)
                    && (shouldShowRequestPermissionRationale(permissions[0]) || shouldShowRequestPermissionRationale(permissions[1]))) askPermissions();
        }
    }

    /**
     * Only API 23 and above request at runtime, and only while location or storage is missing.
     * Both are requested together under code 21, the code onRequestPermissionsResult checks.
     */
    private void askPermissions()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
        {
            this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 21);
        }
    }

    // SYNCHRONIZATION

    private void askSync()
    {
        // Without a network connection only a short toast appears. No dialog opens and nothing
        // syncs.
        if (!F.isConnectedToNetwork(this))
        {
            Toast.makeText(this, "İnternete bağlanınız", Toast.LENGTH_SHORT).show();
            return;
        }
        // The sheet is neither cancelable nor closed by an outside touch, so only its three
        // buttons dismiss it.
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_ask_sync);
        // Clears the background of the bottom-sheet container so that only the layout's own
        // background is drawn.
        dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        Button send = dialog.findViewById(R.id.btnSend_dialog_ask_sync);
        Button get = dialog.findViewById(R.id.btnGet_dialog_ask_sync);
        Button cancel = dialog.findViewById(R.id.btnCancel_dialog_ask_sync);

        send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The sheet is dismissed only while it is still showing. An
                // IllegalArgumentException from dismiss is ignored so syncSend still runs.
                try
                {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                }
                catch (IllegalArgumentException e) { e.getMessage(); }
                syncSend();
            }
        });
        get.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Same dismissal as the send button, after which syncGet offers the choice
                    // between full download and cloud mode.
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                }
                catch (IllegalArgumentException e) { e.getMessage(); }
                syncGet();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                }
                catch (IllegalArgumentException e) { e.getMessage(); }
            }
        });

        dialog.show();
    }

    /**
     * Uploads readings that are not yet on the server. A worker thread reads the Sync rows with
     * ExternalID 0, sends the Measurement row each one points to, and writes the returned server
     * id into that Sync row, so the next run skips it.
     */
    private void syncSend()
    {
        // This local variable shadows the field but reads the same default SharedPreferences. The
        // worker thread captures it for the client email.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The progress dialog is shown on the UI thread before the worker starts. Each ending
        // dismisses it from a runOnUiThread block.
        final Dialog progress = F.getDialogInstance(this);
        progress.show();

        // Database and network calls run on this thread. The dialog and the toasts are only
        // touched through runOnUiThread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                FSQLite fsqLite = new FSQLite(ActivityMain.this);
                TartiWebTrait trait = new TartiWebTrait();

                JSONObject where = new JSONObject();
                ArrayList<Object> arrayList = null;
                // One try covers both the query and setToken. If setToken throws after the query
                // succeeded, arrayList is already set and the uploads are still attempted.
                try
                {
                    where.put("ExternalID", 0);
                    arrayList = fsqLite.getFrom(FSQLiteTable.Sync, where, null);
                    trait.setToken();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (ExecutionException e)
                {
                    e.printStackTrace();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (NoSuchFieldException e)
                {
                    e.printStackTrace();
                }

                ArrayList<MSync> syncs = new ArrayList<>();

                // A null list means the Sync query gave no result. The user then sees the database
                // message instead of an upload.
                if (arrayList != null)
                {
                    for (Object o : arrayList) syncs.add((MSync) o);
                    for (MSync s : syncs)
                    {
                        JSONObject jObj = new JSONObject();
                        try
                        {
                            jObj.put("ID", s.SystemID);
                            // The Sync row's SystemID is the local Measurement ID. get(0) takes
                            // the first matching row.
                            MMeasurement mm = (MMeasurement) fsqLite.getFrom(FSQLiteTable.Measurement, jObj, null).get(0);
                            SaveMeasurementRequest request = new SaveMeasurementRequest();
                            request.map(mm, preferences.getString("client_email", ""));
                            // The id returned by the server becomes the row's ExternalID. If any
                            // step in this try throws, that row keeps ExternalID 0 and is sent
                            // again on the next upload, while the loop moves on to the next row.
                            int id = trait.saveMeasurementResult(request);
                            JSONObject changes = new JSONObject();
                            changes.put("ExternalID", id);
                            fsqLite.update(FSQLiteTable.Sync, s.ID, changes);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        catch (NoSuchFieldException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IllegalAccessException e)
                        {
                            e.printStackTrace();
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        catch (ExecutionException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progress.dismiss();
                        }
                    });
                }
                else runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progress.dismiss();
                        Toast.makeText(ActivityMain.this, "Veritabanı bağlantısı kurulamadı", Toast.LENGTH_SHORT).show();
                    }
                });
                // Closed on both branches once the worker has finished its database use.
                fsqLite.close();
            }
        }).start();
    }

    /**
     * Not cancelable and has no negative button, so the user must choose download (every server
     * measurement fetched in detail, with a counter) or cloud (syncAsCloud).
     */
    private void syncGet()
    {
        new AlertDialog.Builder(this).setTitle("Ölçüm Senkronizasyonu")
                .setMessage("İndir: \n- Ölçüm verilerinizi cihazınıza indirir. \n" +
                        "- İnternetsiz ölçüm özetlerinizi görmenizi sağlar. \n" +
                        "- İndirme süresi ölçüm sayısına göre bir kaç saat sürebilir\n\n" +
                        "Bulut: \n- Ölçüm verilerinizi buluttan kulanır. \n- İnternet gerekir.\n" +
                        "- Eşleme süresi 1 dakikanın altındadır.")
                .setCancelable(false)
                .setNeutralButton(R.string.download, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        download();
                    }
                })
                .setPositiveButton(R.string.cloud, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        syncAsCloud();
                    }
                })
                .show();
    }

    /**
     * Number of server measurements seen by the last syncAsCloud or download. It is written on the
     * worker thread and read in the final UI runnable: 0 shows the "no measurements" toast and any
     * other value calls reSet().
     */
    int sizeHolder = 0;

    /**
     * Fetches the server's measurement list and adds the ones not yet stored locally. With six or
     * more measurements, only the last five in list order are fetched in full. Example: 8 on the
     * server gives detailStart 3, so indices 0 to 2 are built from their summaries and indices 3
     * to 7 are fetched in detail. With 5 or fewer, every missing measurement is fetched in detail.
     */
    private void syncAsCloud()
    {
        // Reset before the worker starts, so a previous run's count cannot affect this run's final
        // choice.
        sizeHolder = 0;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String memberEmail = preferences.getString("client_email", "");

        final Dialog progress = F.getDialogInstance(this);
        progress.show();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                FSQLite fsqLite = new FSQLite(ActivityMain.this);
                TartiWebTrait trait = new TartiWebTrait();

                JSONObject where = new JSONObject();
                ArrayList<Object> arrayList = null;
                try
                {
                    where.put("SType", 3);
                    // Reads the SType 3 Sync rows. Their ExternalID values are the server ids
                    // already stored locally, and readings that exist only on the device carry 0.
                    arrayList = fsqLite.getFrom(FSQLiteTable.Sync, where, null);
                    trait.setToken();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (ExecutionException e)
                {
                    e.printStackTrace();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (NoSuchFieldException e)
                {
                    e.printStackTrace();
                }

                ArrayList<MSync> syncs = new ArrayList<>();

                if (arrayList != null)
                {
                    for (Object o : arrayList) syncs.add((MSync) o);

                    ArrayList<MSummaryMeasurement> serverMeasurements = null;
                    try
                    {
                        serverMeasurements = trait.getAllMeasurements(memberEmail);
                    }
                    catch (JSONException e) { e.printStackTrace(); }
                    catch (ExecutionException e) { e.printStackTrace(); }
                    catch (NoSuchFieldException e) { e.printStackTrace(); }
                    catch (InterruptedException e) { e.printStackTrace(); }
                    catch (IllegalAccessException e) { e.printStackTrace(); }

                    // A failed list fetch ends the run here: syncFailed closes the progress dialog
                    // with a retry message. The database is closed before the return because the
                    // close at the end of run() is skipped.
                    if (serverMeasurements == null)
                    {
                        syncFailed(progress);
                        fsqLite.close();
                        return;
                    }

                    int size = serverMeasurements.size();
                    sizeHolder = size;
                    // The size decides the branch: 0 to 5 measurements are all fetched in detail,
                    // and 6 or more are split at size - 5.
                    if(size < 6)
                    {
                        for(MSummaryMeasurement mm : serverMeasurements)
                        {
                            boolean flag = false;
                            // A server measurement counts as stored when any SType 3 Sync row
                            // carries its ID as ExternalID. Several matching rows have the same
                            // effect as one.
                            for (MSync s : syncs) if(mm.ID == s.ExternalID) flag = true;
                            if(!flag)
                            {
                                // An unset client id is sent as 0.
                                int id = preferences.getInt("client_id", 0);
                                MMeasurement m = null;
                                try
                                {
                                    m = trait.getMeasurementById(mm.ID, id);
                                }
                                catch (JSONException | ExecutionException | NoSuchFieldException | InterruptedException | IllegalAccessException e)
                                {
                                    e.printStackTrace();
                                }

                                // A reading that could not be fetched gets no row here and, without its Sync row,
                                // is fetched again on the next sync.
                                if (m != null)
                                {
                                    try
                                    {
                                        // The local row is inserted first because its new id is
                                        // needed for the Sync row, which links SystemID (local) to
                                        // ExternalID (server) so later syncs skip this
                                        // measurement.
                                        int newId = fsqLite.insertInto(FSQLiteTable.Measurement, m.toJSON());
                                        JSONObject syncObj = new JSONObject();
                                        syncObj.put("SType", 3);
                                        syncObj.put("SystemID", newId);
                                        syncObj.put("ExternalID", mm.ID);
                                        fsqLite.insertInto(FSQLiteTable.Sync, syncObj);
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // Older measurements are stored from their summaries; only the last five are fetched in detail
                        int detailStart = size-5;

                        // Summary rows fill only weight, both dates (DateTime and MeasureDate both
                        // come from the summary's MeasureDate), BMI, BMRB, model (from DeviceName)
                        // and member id. Every other MMeasurement field keeps its default.
                        for(int j = 0; j < detailStart; j++)
                        {
                            boolean flag = false;
                            for (MSync s : syncs) if(serverMeasurements.get(j).ID == s.ExternalID) flag = true;
                            if(!flag)
                            {
                                MMeasurement m = new MMeasurement();
                                m.Weight = serverMeasurements.get(j).Weight;
                                m.DateTime = serverMeasurements.get(j).MeasureDate;
                                m.MeasureDate = serverMeasurements.get(j).MeasureDate;
                                m.BMI = serverMeasurements.get(j).BMI;
                                m.BMRB = serverMeasurements.get(j).BMRB;
                                m.Model = serverMeasurements.get(j).DeviceName;
                                m.MemberID = preferences.getInt("client_id", 0);
                                try
                                {
                                    int newId = fsqLite.insertInto(FSQLiteTable.Measurement, m.toJSON());
                                    JSONObject syncObj = new JSONObject();
                                    syncObj.put("SType", 3);
                                    syncObj.put("SystemID", newId);
                                    syncObj.put("ExternalID", serverMeasurements.get(j).ID);
                                    fsqLite.insertInto(FSQLiteTable.Sync, syncObj);
                                }
                                catch (JSONException e) { e.printStackTrace(); }
                            }
                        }

                        // The remaining five indices go through the same detail fetch as the
                        // small-list branch, and each is skipped when its ID is already linked.
                        for(int j = detailStart; j < size; j++)
                        {
                            boolean flag = false;
                            for (MSync s : syncs) if(serverMeasurements.get(j).ID == s.ExternalID) flag = true;
                            if(!flag)
                            {
                                int id = preferences.getInt("client_id", 0);
                                MMeasurement m = null;
                                try
                                {
                                    m = trait.getMeasurementById(serverMeasurements.get(j).ID, id);
                                }
                                catch (JSONException | ExecutionException | NoSuchFieldException | InterruptedException | IllegalAccessException e)
                                {
                                    e.printStackTrace();
                                }

                                if (m != null)
                                {
                                    try
                                    {
                                        int newId = fsqLite.insertInto(FSQLiteTable.Measurement, m.toJSON());
                                        JSONObject syncObj = new JSONObject();
                                        syncObj.put("SType", 3);
                                        syncObj.put("SystemID", newId);
                                        syncObj.put("ExternalID", serverMeasurements.get(j).ID);
                                        fsqLite.insertInto(FSQLiteTable.Sync, syncObj);
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                    }
                    // reSet() runs whenever the server reported at least one measurement, even if
                    // every one was already stored, so the tabs reload from the database.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progress.dismiss();
                            if (sizeHolder == 0) Toast.makeText(ActivityMain.this, "Ölçümünüz bulunmamaktadır", Toast.LENGTH_SHORT).show();
                            else
                                reSet();
                        }
                    });
                }
                else runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progress.dismiss();
                        Toast.makeText(ActivityMain.this, "Veritabanı bağlantısı kurulamadı", Toast.LENGTH_SHORT).show();
                    }
                });
                // Reached after every path except the early return above, which closes the
                // database itself.
                fsqLite.close();
            }
        }).start();
    }

    /**
     * Downloads the full detail of every server measurement that no SType 3 Sync row names yet,
     * and updates a counter after each list entry. Example: 40 on the server with 30 already
     * linked shows 1 / 40 through 40 / 40 but makes only 10 detail requests.
     */
    private void download()
    {
        sizeHolder = 0;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String memberEmail = preferences.getString("client_email", "");

        // This dialog layout has an info line. It shows "0 / ?" until the total is known, and it
        // is set before show() so it appears right away.
        final Dialog progress = F.getDialogInstanceOf(R.layout.dialog_progress_with_info, this);
        final TextView tvInfo = progress.findViewById(R.id.tvInfo_dialog_progress_with_info);
        tvInfo.setText("0 / ?");
        progress.show();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                FSQLite fsqLite = new FSQLite(ActivityMain.this);
                TartiWebTrait trait = new TartiWebTrait();

                JSONObject where = new JSONObject();
                ArrayList<Object> arrayList = null;
                try
                {
                    where.put("SType", 3);
                    // Same Sync query as syncAsCloud. Its ExternalID values are the server ids to
                    // skip.
                    arrayList = fsqLite.getFrom(FSQLiteTable.Sync, where, null);
                    trait.setToken();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (ExecutionException e)
                {
                    e.printStackTrace();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (NoSuchFieldException e)
                {
                    e.printStackTrace();
                }

                ArrayList<MSync> syncs = new ArrayList<>();

                if (arrayList != null)
                {
                    for (Object o : arrayList) syncs.add((MSync) o);

                    ArrayList<MSummaryMeasurement> serverMeasurements = null;
                    try
                    {
                        serverMeasurements = trait.getAllMeasurements(memberEmail);
                    }
                    catch (JSONException e) { e.printStackTrace(); }
                    catch (ExecutionException e) { e.printStackTrace(); }
                    catch (NoSuchFieldException e) { e.printStackTrace(); }
                    catch (InterruptedException e) { e.printStackTrace(); }
                    catch (IllegalAccessException e) { e.printStackTrace(); }

                    // A failed list fetch closes the dialog with a retry message. The database is
                    // closed here because the return skips the final close.
                    if (serverMeasurements == null)
                    {
                        syncFailed(progress);
                        fsqLite.close();
                        return;
                    }

                    // The size stored here later decides between the "no measurements" toast and
                    // reSet().
                    if (serverMeasurements != null)  sizeHolder = serverMeasurements.size();

                    int j = 0;

                    for(MSummaryMeasurement mm : serverMeasurements)
                    {
                        boolean flag = false;
                        for (MSync s : syncs) if(mm.ID == s.ExternalID) flag = true;
                        if(!flag)
                        {
                            int id = preferences.getInt("client_id", 0);
                            MMeasurement m = null;
                            try
                            {
                                m = trait.getMeasurementById(mm.ID, id);
                            }
                            catch (JSONException | ExecutionException | NoSuchFieldException | IllegalAccessException | InterruptedException e)
                            {
                                e.printStackTrace();
                            }

                            // A measurement whose detail fetch failed gets no local row and no
                            // Sync row, so the next download requests it again.
                            if (m != null)
                            {
                                try
                                {
                                    int newId = fsqLite.insertInto(FSQLiteTable.Measurement, m.toJSON());
                                    JSONObject syncObj = new JSONObject();
                                    syncObj.put("SType", 3);
                                    syncObj.put("SystemID", newId);
                                    syncObj.put("ExternalID", mm.ID);
                                    fsqLite.insertInto(FSQLiteTable.Sync, syncObj);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The counter moves for every list entry, skipped or fetched, so it
                        // reaches the list size once the loop ends.
                        j++;
                        // The TextView belongs to the UI thread, so the text is posted through
                        // setInfoText instead of being set from this worker.
                        setInfoText(tvInfo, j + " / " + serverMeasurements.size());
                    }

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progress.dismiss();
                            if (sizeHolder == 0) Toast.makeText(ActivityMain.this, "Ölçümünüz bulunmamaktadır", Toast.LENGTH_SHORT).show();
                            else
                                reSet();
                        }
                    });
                }
                else runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progress.dismiss();
                        Toast.makeText(ActivityMain.this, "Veritabanı bağlantısı kurulamadı", Toast.LENGTH_SHORT).show();
                    }
                });

                fsqLite.close();

            }
        }).start();
    }

    /**
     * Called from a sync's worker thread when the server's list of measurements could not be
     * fetched: the progress dialog closes with a message instead of staying up.
     */
    private void syncFailed(final Dialog progress)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progress.dismiss();
                Toast.makeText(ActivityMain.this, "Tekrar Deneyin!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Lets worker threads update a view. Each call posts its own runnable, so texts appear in the
     * order they were posted.
     */
    private void setInfoText(final TextView tvInfo, final String s)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                tvInfo.setText(s);
            }
        });
    }

    // UPDATE

    private void checkUpdate()
    {
        // Asks whether to update. "Evet" opens the app's page in the store app through a market
        // URI, and if no activity can handle it the ActivityNotFoundException falls back to the
        // store's web page for the same package name.
        new AlertDialog.Builder(this).setTitle("Uygulamamızın Yeni Sürümü Mevcuttur").setMessage("Güncellemek ister misiniz ?").setCancelable(false)
                .setNegativeButton("Hayır", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).setPositiveButton("Evet", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                }
                catch (ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")));
                }
            }
        }).show();
    }

    /**
     * Receives scale results. BASKUL delivers comma-separated key,value pairs and TNT delivers a
     * JSON object. Each valid reading is stamped with the current time and profile values, stored
     * with an unsent Sync row, and opened in ActivityMeasurementDetail.
     */
    @Override
    public void log(String raw, NCallbackType ncType)
    {
        switch (ncType)
        {
            case BASKUL:
                // Pairs are read two at a time, and values stay strings. Example: "a,1,b,2,c"
                // gives {a:"1", b:"2", c:0}, so a trailing key without a value gets 0.
                String[] values = raw.split(",");

                JSONObject jObj = new JSONObject();
                for(int i = 0; i < values.length; i+=2)
                {
                    if(i+1 == values.length)
                    {
                        try
                        {
                            jObj.put(values[i], 0);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try
                        {
                            jObj.put(values[i], values[i+1]);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                // A wW value already present from the scale is kept. Otherwise it is derived from
                // a non-zero MW: MW "53" gives 53 × 0.716981132 ≈ 38.0.
                if (!jObj.has("wW"))
                {
                    double MW = 0.0;
                    try
                    {
                        // getDouble also parses the string values built above. A missing or
                        // non-numeric MW throws, leaves MW at 0, and no wW is added.
                        MW = jObj.getDouble("MW");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    if (MW != 0)
                    {
                        double wW = MW*0.716981132;
                        try
                        {
                            jObj.put("wW", wW);

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                // The object stored and shown from here on is the one returned by
                // F.mapCodesToProperty, built from jObj's keys. jObj itself is only logged.
                final JSONObject mMeasurement = F.mapCodesToProperty(jObj);

                Date current;

                try
                {
                    current = new Date();
                    // Both date fields get the same local-time stamp in "yyyy-MM-dd HH:mm:ss"
                    // form.
                    SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateAndTime = currentDate.format(current);

                    mMeasurement.put("DateTime", dateAndTime);
                    mMeasurement.put("MeasureDate", dateAndTime);
                    // Tare, device code, model id, client id and gender come from preferences. An
                    // unset gender is 0 here, while measure() sends -1 for the same case.
                    mMeasurement.put("Clothes", preferences.getFloat("client_tare", 0f));
                    mMeasurement.put("Model", preferences.getString("preferences_device_code", ""));
                    mMeasurement.put("DeviceID", F.getModelId(preferences.getString("preferences_device_code", "")));
                    mMeasurement.put("MemberID", preferences.getInt("client_id", 0));
                    mMeasurement.put("SpecialistID", 410);
                    mMeasurement.put("Gender", preferences.getInt("client_gender", 0));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // The database is opened on whatever thread delivered this callback and is closed
                // below after both inserts.
                FSQLite fsqLite = new FSQLite(this);
                int id = 0;

                try
                {
                    // If the insert throws, id stays 0. The Sync row and the detail screen then
                    // use 0 as the local id.
                    id = fsqLite.insertInto(FSQLiteTable.Measurement, mMeasurement);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                Log.d("tester1", jObj.toString());
                Log.d("tester1", mMeasurement.toString());
                try
                {
                    measurement.setData(mMeasurement);
                }
                catch (JSONException e)
                {
                    // The stored row is complete as it came; only this copy misses what setData requires.
                    e.printStackTrace();
                }
                Log.d("dev1", mMeasurement.toString());
                Log.d("dev2", measurement.toJSON().toString());

                // SType 3 with ExternalID 0 marks the reading as not yet uploaded, which is
                // exactly what syncSend queries for.
                JSONObject syncObj = new JSONObject();

                try
                {
                    syncObj.put("SType", 3);
                    syncObj.put("SystemID", id);
                    syncObj.put("ExternalID", 0);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    fsqLite.insertInto(FSQLiteTable.Sync, syncObj);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                fsqLite.close();

                final int finalId = id;
                // The activity is started through runOnUiThread, which works whatever thread the
                // callback arrives on. wannaSync is passed as true to the detail screen.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(ActivityMain.this, ActivityMeasurementDetail.class);
                        intent.putExtra("measurementId", finalId);
                        intent.putExtra("wannaSync", true);
                        startActivity(intent);
                    }
                });
                break;
            case TNT:
                JSONObject reading = null;
                try
                {
                    // TNT results come as one JSON object and need no pair parsing. A parse
                    // failure leaves reading null and prints the trace.
                    reading = new JSONObject(raw);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                Date date2 = new Date();

                // The age is computed before the reading is checked, from the stored "yyyy-MM-dd"
                // birth date. A missing or unparsable birth date throws ParseException, leaves
                // bdate at the current time, and gives age 0.
                Calendar bdate = Calendar.getInstance();
                Date birth = null;
                try
                {
                    birth = simpleDateFormat2.parse(preferences.getString("client_birth_date", ""));
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                if (birth != null) bdate.setTime(birth);
                int byear = bdate.get(Calendar.YEAR);
                int bmonth = bdate.get(Calendar.MONTH);
                int bday = bdate.get(Calendar.DAY_OF_MONTH);

                Calendar cl = Calendar.getInstance();
                cl.setTime(date2);
                int year = cl.get(Calendar.YEAR);
                int month = cl.get(Calendar.MONTH);
                int day = cl.get(Calendar.DAY_OF_MONTH);

                // Years are subtracted and then reduced by one if this year's birthday has not
                // been reached. Example: 30 years apart with the birth month still ahead gives 29.
                // Calendar months are zero-based on both sides, so the comparison holds.
                int age = year - byear;
                if (month < bmonth) age--;
                else if (month == bmonth && day < bday) age--;

                // A raw string that is not valid JSON leaves reading null. Nothing is stored then
                // and no detail screen opens.
                if (reading != null)
                {
                    try
                    {
                        Date current2 = new Date();
                        SimpleDateFormat currentDate2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String dateAndTime2 = currentDate2.format(current2);

                        // Unlike the BASKUL path, the reading also gets Age, stored as a string,
                        // and it is saved as received without mapping through F.
                        reading.put("Age", String.valueOf(age));
                        reading.put("DateTime", dateAndTime2);
                        reading.put("MeasureDate", dateAndTime2);
                        reading.put("Clothes", preferences.getFloat("client_tare", 0f));
                        reading.put("Model", preferences.getString("preferences_device_code", ""));
                        reading.put("DeviceID", F.getModelId(preferences.getString("preferences_device_code", "")));
                        reading.put("MemberID", preferences.getInt("client_id", 0));
                        reading.put("SpecialistID", 410);
                        reading.put("Gender", preferences.getInt("client_gender", 0));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    FSQLite fsqLite2 = new FSQLite(this);
                    int id2 = 0;

                    try
                    {
                        // If this insert throws, id2 stays 0 and the Sync row and detail screen
                        // use 0.
                        id2 = fsqLite2.insertInto(FSQLiteTable.Measurement, reading);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    Log.d("tester", reading.toString());

                    try
                    {
                        measurement.setData(reading);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    Log.d("dev1", reading.toString());
                    Log.d("dev2", measurement.toJSON().toString());

                    // Same unsent marker as the BASKUL path, so syncSend uploads this reading too.
                    JSONObject syncObj2 = new JSONObject();

                    try
                    {
                        syncObj2.put("SType", 3);
                        syncObj2.put("SystemID", id2);
                        syncObj2.put("ExternalID", 0);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        fsqLite2.insertInto(FSQLiteTable.Sync, syncObj2);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    fsqLite2.close();

                    final int finalId2 = id2;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Intent intent = new Intent(ActivityMain.this, ActivityMeasurementDetail.class);
                            intent.putExtra("measurementId", finalId2);
                            intent.putExtra("wannaSync", true);
                            startActivity(intent);
                        }
                    });
                }
                break;
            // Any other callback type stores nothing and shows a long toast.
            default:
                toast("No Tanita Device", NDuration.LONG);
                break;
        }

    }

    /**
     * Posts to the UI thread so the driver may call it from any thread. LONG and SHORT map to the
     * matching Toast length, and any other value shows nothing.
     */
    @Override
    public void toast(final String message, final NDuration nDuration)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                switch (nDuration)
                {
                    case LONG:
                        Toast.makeText(ActivityMain.this, message, Toast.LENGTH_LONG).show();
                        break;
                    case SHORT:
                        Toast.makeText(ActivityMain.this, message, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Only logs the given name on the UI thread. No setting or view changes here.
     */
    @Override
    public void refreshSettingsMacAddress(final String name)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("dev", name);
            }
        });
    }
}
