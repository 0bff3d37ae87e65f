/*
 * Runs one scale measurement over Bluetooth LE. The user first picks a model from the list, then a
 * scanned device whose name starts with "TARTI_". The activity connects, turns on notifications
 * and sends a model-specific command sequence built from the client's stored preferences. Each
 * notification goes through a single-thread executor into handShake, which collects the record
 * (from '{' to a newline, or BC-418 chunks up to a newline). bitir or processBC418 then parses
 * that record, stores it in the Measurement and Sync tables and finishes with the new row id.
 * Flags such as isLastCommandSent, isReachedCurly, waitForS, isNoResponse and closedByMe carry
 * state between the scan, GATT, worker and UI threads, and kapat closes the link when there is an
 * error or the user leaves.
 */
package norrotor.src.tartiweb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import norrotor.src.tartiweb.R;
import norrotor.src.tartiweb.database.FSQLite;
import norrotor.src.tartiweb.database.FSQLiteTable;
import norrotor.src.tartiweb.helper.F;
import norrotor.src.tartiweb.nuve.LVAdapterBluetoothDevice;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On success the activity finishes with RESULT_OK and an Intent extra "measurementId" holding the
 * inserted Measurement row id; other exits finish without setting a result.
 */
public class ActivityMeasure extends AppCompatActivity {

    /**
     * The service is looked up in onServicesDiscovered. RX is the characteristic that send writes
     * commands to, and TX is the one whose notifications carry the scale's replies into
     * onCharacteristicChanged.
     */
    private final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    private final UUID RX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private final UUID TX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * The standard client characteristic configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it on TX makes the scale start notifying.
     */
    private final UUID DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private BluetoothLeScanner leScanner;
    private ListView listView;
    /**
     * The first list click reads deviceModels[position], so the rows of the model list are taken
     * in this array's order. Models with no case in startProcess get no command sequence.
     */
    private String[] deviceModels = {"BC-401", "DC-13C", "DC-360", "MC-180", "MC-580", "MC-780", "MC-780S", "MC-780-BLK", "MC-980", "RD-545", "RD-953","SC-240","SC-330"};
    /**
     * Switches the meaning of a list click from choosing a model to choosing a device. It is never
     * reset, so once set, every later click connects to a device.
     */
    private boolean isModelPicked = false;
    private String pickedModel;
    /**
     * Kept in step with bluetoothDeviceNames: both are appended together in scanCallback, so a
     * list position in the names adapter indexes the matching device here.
     */
    private ArrayList<BluetoothDevice> bluetoothDevices;
    private ArrayList<String> bluetoothDeviceNames;
    private ArrayAdapter<String> arrayAdapter;
    /**
     * Set by send when G, G0 or G1 goes out. Until then handShake ignores record content, so
     * replies to the setup commands are not collected.
     */
    private boolean isLastCommandSent = false;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic cRX;
    private BluetoothDevice bluetoothDevice;
    /**
     * The latest notification decoded as UTF-8; it is overwritten for every chunk.
     */
    private String result = "";
    /**
     * Set for MC- models once the record's newline has arrived; the next chunk that starts with
     * 'S' then schedules the close and save.
     */
    private boolean waitForS = false;
    /**
     * True from a '{' until the next '\n'. Because it is a field, a record split over several
     * notifications keeps being collected across them.
     */
    private boolean isReachedCurly = false;
    /**
     * Grows from the '{' onward over all chunks and is never cleared, so one activity collects one
     * record.
     */
    private String output = "";
    /**
     * output with its newlines removed, taken when the newline arrives; bitir splits it on commas.
     */
    private String finalResult = "";
    /**
     * Set before each deliberate disconnect so that onConnectionStateChange does not show the
     * "connection lost" dialog.
     */
    private boolean closedByMe = false;
    private boolean isScanning = false;
    private SharedPreferences preferences;
    /**
     * Shown when a device is clicked and dismissed only on the UI thread after the record is
     * saved.
     */
    private Dialog progress;
    /**
     * Set just before the tare command; handShake clears it on any notification, and the type
     * methods read it after waiting 1 s to tell whether the scale answered.
     */
    private boolean isNoResponse = false;
    /**
     * Created lazily on the first BC-418 chunk without a newline and holds the earlier chunks
     * until the closing one arrives.
     */
    StringBuilder stringBuilderForBC418;
    /**
     * A single thread runs the notification handlers one at a time in arrival order. shutdown in
     * onDestroy lets queued chunks finish but accepts no new ones.
     */
    private final ExecutorService handShakeExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before set(), because set() looks up the ListView with
        // findViewById.
        setContentView(R.layout.activity_measure);
        set();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The close item goes through kapat, so a connected scale is sent its stop commands before
        // the link is dropped.
        if (item.getItemId() == R.id.menuItemClose_activity_web_view) {
            kapat();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving with the back button also stops the scan and drops the link to the scale.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isScanning is only set when a scan starts, so stopScan is skipped if the user left
        // before picking a model.
        if (isScanning)
            leScanner.stopScan(scanCallback);
        if (bluetoothGatt != null) {
            // Set first so that the disconnect below does not post a dialog to an activity that is
            // being destroyed.
            closedByMe = true;
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        handShakeExecutor.shutdown();
    }

    private void set() {

        // From Android M the status bar gets dark icons on a light background; older versions get
        // a black status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        else
            getWindow().setStatusBarColor(Color.BLACK);

        SpannableStringBuilder ssb = new SpannableStringBuilder("Model Seçiniz");
        // The span covers characters 0 to 13, which is the whole 13-character title, so all of it
        // is drawn in #222222.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(ssb);


        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        progress = F.getDialogInstance(this);

        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();

        // With no adapter, set() returns before building the list, so the list has no click
        // listener and leScanner stays null.
        if (adapter == null) {
            Toast.makeText(this, "Cihaz Bluetooth'u desteklememektedir", Toast.LENGTH_SHORT).show();
            return;
        }

        // kapat here only finishes: nothing is scanning and bluetoothGatt is still null at this
        // point.
        if (!adapter.isEnabled()) {
            Toast.makeText(this, "Bluetooth'u açınız", Toast.LENGTH_LONG).show();
            kapat();
            return;
        }

        bluetoothDeviceNames = new ArrayList<>();
        bluetoothDevices = new ArrayList<>();
        listView = findViewById(R.id.listView_activity_measure);
        // The same ListView first shows the models through this adapter and is then switched to
        // the device names on the first click.
        LVAdapterBluetoothDevice lvAdapterBluetoothDevice = new LVAdapterBluetoothDevice(this);
        listView.setAdapter(lvAdapterBluetoothDevice);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!isModelPicked) {

                    pickedModel = deviceModels[position];
                    isModelPicked = true;

                    SpannableStringBuilder ssb = new SpannableStringBuilder("Cihaz Seçiniz");
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setTitle(ssb);

                    // This adapter wraps bluetoothDeviceNames itself, so scanCallback only has to
                    // add to the list and call notifyDataSetChanged.
                    arrayAdapter = new ArrayAdapter<>(ActivityMeasure.this, android.R.layout.simple_list_item_1, bluetoothDeviceNames);
                    listView.setAdapter(arrayAdapter);

                    // scan başlat
                    isScanning = true;
                    // The scan has no filter; scanCallback keeps only devices named "TARTI_...".
                    leScanner.startScan(scanCallback);

                } else { // cihaz seçilmiştir

                    // Scanning is stopped before connecting, and the chosen device stays in
                    // bluetoothDevice so that kapat can check its connection state later.
                    leScanner.stopScan(scanCallback);

                    bluetoothDevice = bluetoothDevices.get(position);

                    setTitle("");
                    progress.show();

                    // autoConnect is false, so Android attempts a direct connection; the results
                    // arrive in bluetoothGattCallback, starting with onConnectionStateChange.
                    bluetoothGatt = bluetoothDevice.connectGatt(ActivityMeasure.this, false, bluetoothGattCallback);
                }
            }
        });

        // This assignment runs during onCreate, before any list click can happen, so the click
        // handler always sees the scanner.
        leScanner = adapter.getBluetoothLeScanner();
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            BluetoothDevice bluetoothDevice = result.getDevice();

            // Devices without an advertised name are skipped, and so are names not starting with
            // "TARTI_".
            if (bluetoothDevice.getName() != null && bluetoothDevice.getName().startsWith("TARTI_")) {

                // BluetoothDevice equality is by hardware address, so repeated advertisements of
                // the same scale add only one row.
                if (!bluetoothDevices.contains(bluetoothDevice)) {

                    bluetoothDeviceNames.add(bluetoothDevice.getName());
                    bluetoothDevices.add(bluetoothDevice);

                    arrayAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // Service discovery has to finish before the characteristics exist; its result arrives
            // in onServicesDiscovered.
            if (newState == BluetoothGatt.STATE_CONNECTED) { // bağlantıyı aldığı zaman tüm servisleri keşfetmeye başlıyor

                gatt.discoverServices();
            }

            // Every deliberate close sets closedByMe first, so reaching the dialog means the scale
            // or the radio dropped the link.
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {

                if (closedByMe) // ben işlemimi bitirdiğimde ve cihaz sonucu gönderdikten sonra da bağlantı kesilmiş olur, o yüzden hata göstermesin
                    return;

                // This callback arrives on a Bluetooth thread, and a dialog is shown only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(ActivityMeasure.this).setTitle("Bağlantı Kesildi").setMessage("Cihaz ile bağlantı kesildi").setCancelable(false).setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                kapat();
                            }
                        }).show();
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            BluetoothGattService gattService = gatt.getService(SERVICE);

            // cRX is kept in a field because send writes every command to it. Notifications are
            // enabled both locally (setCharacteristicNotification) and on the scale (descriptor
            // write), and onCharacteristicChanged fires only with both.
            cRX = gattService.getCharacteristic(RX);
            BluetoothGattCharacteristic cTX = gattService.getCharacteristic(TX);
            BluetoothGattDescriptor gattDescriptor = cTX.getDescriptor(DESCRIPTOR);
            gatt.setCharacteristicNotification(cTX, true);
            gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(gattDescriptor);

            // startProcess sleeps between commands, so it runs on its own thread rather than the
            // GATT callback. The 1 s wait gives the descriptor write time to complete before the
            // first command write, since writes are not queued.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1_000);

                        startProcess();
                    } catch (InterruptedException | ParseException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            // The value is read here on the callback thread, and that array is what the worker
            // task passes to handShake.
            final byte[] data = characteristic.getValue();

            // The chunks are handled off the callback thread because handShake sleeps between
            // commands, one at a time and in the order they came, since they share the record.
            handShakeExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        handShake(data);
                    } catch (UnsupportedEncodingException | InterruptedException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    private void kapat() {

        if (isScanning)
            leScanner.stopScan(scanCallback);

        if (bluetoothGatt != null) {

            if (bluetoothDevice != null) {

                // The GATT connection state decides whether the scale can still be told to stop; a
                // device that is already disconnected just gets its GATT object closed.
                int durum = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getConnectionState(bluetoothDevice, BluetoothProfile.GATT);

                if (durum == BluetoothProfile.STATE_CONNECTED) {
                    // Q goes first, then (except for BC-418) M0, each followed by a 300 ms gap so
                    // the write completes before the next step.
                    send("Q");

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (!pickedModel.equals("BC-418"))
                        send("M0");

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                } else {
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                }
            } else { // cihaz hiç seçilmemiştir
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
        }

        // finish runs on every path, with no result set, so the caller sees a cancelled
        // measurement.
        finish();
    }

    private void bitir() throws JSONException {

        // Set before disconnect so that onConnectionStateChange stays quiet for this intended
        // close.
        closedByMe = true;
        bluetoothGatt.disconnect();
        bluetoothGatt.close();
        bluetoothGatt = null;

        // finalResult is read as key,value pairs, and a trailing key with no value gets 0. For
        // "a,1,b": i=0 puts a="1", then i=2 with i+1==3 puts b=0. The values stay strings, a
        // repeated key keeps its last value, and the '{' kept by handShake begins the first key.
        String[] splitresults = finalResult.split(",");
        JSONObject jsonObject = new JSONObject();

        for (int i = 0; i < splitresults.length; i += 2) {

            if ((i + 1) == splitresults.length)
                jsonObject.put(splitresults[i], 0);
            else
                jsonObject.put(splitresults[i], splitresults[i + 1]);
        }

        // When the scale gives no wW, it is derived from MW: MW 10 gives wW 7.16981132. A record
        // with neither key is saved without it.
        if (!jsonObject.has("wW") && jsonObject.has("MW")) {
            // getDouble parses the string value. A non-numeric MW throws JSONException, which the
            // executor task catches and prints, so nothing is saved and the activity does not
            // finish.
            Double mw = jsonObject.getDouble("MW");
            jsonObject.put("wW", mw * 0.716981132);
        }

        // The stored object comes from F.mapCodesToProperty. The ICW and ECW checks below read the
        // unmapped jsonObject, so they see the scale's own keys.
        JSONObject object = F.mapCodesToProperty(jsonObject);

        // One local timestamp is written to both DateTime and MeasureDate.
        final String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        object.put("DateTime", now);
        object.put("MeasureDate", now);
        // Clothes is the stored tare and Gender the raw client_gender (0 when missing), not the
        // 0→2 value sent to the scale. SpecialistID is always the fixed 410.
        object.put("Clothes", preferences.getFloat("client_tare", 0f));
        object.put("Model", pickedModel);
        object.put("DeviceID", F.getModelId(pickedModel));
        object.put("MemberID", preferences.getInt("client_id", 0));
        object.put("SpecialistID", 410);
        object.put("Gender", preferences.getInt("client_gender", 0));

        if (jsonObject.has("ICW"))
            object.put("IntercellularWater", jsonObject.get("ICW"));

        if (jsonObject.has("ECW"))
            object.put("ExtracellularWater", jsonObject.get("ECW"));

        // A record gets IDNumber 0 unless the mapping already produced one.
        if (!object.has("IDNumber"))
            object.put("IDNumber", 0);

        final FSQLite lite = new FSQLite(this);

        // The returned id becomes SystemID in the Sync row (SType 3, ExternalID 0) and the
        // measurementId extra in the result Intent.
        final int rowId = lite.insertInto(FSQLiteTable.Measurement, object);

        JSONObject jsonObjectSync = new JSONObject();
        jsonObjectSync.put("SType", 3);
        jsonObjectSync.put("SystemID", rowId);
        jsonObjectSync.put("ExternalID", 0);

        lite.insertInto(FSQLiteTable.Sync, jsonObjectSync);

        lite.close();

        // bitir runs on a worker or Handler thread; dismissing the dialog and finishing are posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("measurementId", rowId);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    private void startProcess() throws InterruptedException, ParseException {

        // The case labels fall through into groups that share one command sequence. For an
        // unlisted model, such as BC-401, no G command is sent, so isLastCommandSent stays false
        // and no record is ever collected.
        switch (pickedModel) {
            case "MC-780":
            case "MC-780S":
            case "MC-780-BLK":
            case "MC-980":
            case "MC-180":
                type0_D5_D6none_G();
                break;
            case "SC-240":
            case "SC-330":
            case "BC-420":
                type1_D5none_D6none_G1();
                break;
            case "DC-360":
            case "DC-13C":
                type2_D5none_D6none_SQuestionMark_G0();
                break;
            case "BC-418":
                type3_D5none_D6_G1();
                break;
            default:
                break;
        }
    }

    private void handShake(byte[] values) throws UnsupportedEncodingException, InterruptedException, JSONException {

        // Any notification, even an error reply, counts as an answer here, and that is how the
        // type methods' 1 s check after the tare command succeeds.
        if (isNoResponse)
            isNoResponse = false;

        // Each chunk is decoded on its own; record state between chunks lives in isReachedCurly,
        // output and stringBuilderForBC418.
        result = new String(values, "UTF-8");

        // Every notification must hold at least one byte, since charAt(0) is read. A reply
        // starting with 'E' shows the dialog and stops here. The exception is E3 from DC-360 or
        // DC-13C, which falls through to normal handling. Inside a record (after its '{') a chunk
        // may start with E, e.g. the checksum, and is no reply.
        if (result.charAt(0) == 'E' && !isReachedCurly) { // bir hata varmış

            if (result.equals("E3") && (pickedModel.equals("DC-360") || (pickedModel.equals("DC-13C")))) {
                // DC-360 ve DC-13C için E3 yok sayılır

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(ActivityMeasure.this).setTitle("Cevap Alınamadı (E)").setMessage("Baskül yanıt vermiyor, bağlantı kesilecek").setCancelable(false).setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                kapat();
                            }
                        }).show();
                    }
                });

                return;
            }
        }

        // BC-418 uses none of the '{' or 'S' handling below: chunks starting with '"' go to
        // processBC418, and all others are dropped.
        if (pickedModel.equals("BC-418")) {

            if (result.charAt(0) == '"') { // yalnızca '"' ile başlayan veriler işlenir

                processBC418(result);
            }

            return;
        }

        // After 3 s the main looper sends Q, waits 500 ms, sends M0, waits 2 s and then runs
        // bitir, about 5.5 s after the 'S' chunk. The chunk also reaches the block below, but with
        // isReachedCurly false and no '{' it adds nothing.
        if (waitForS && result.charAt(0) == 'S') {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    closedByMe = true;
                    send("Q");

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    send("M0");

                    try {
                        Thread.sleep(2_000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    try {
                        bitir();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 3_000);
        }

        // Characters before a '{' are skipped. For "xx{0,16", i=2 finds '{' and the inner loop
        // appends "{0,16". A following "MW,10\n" is appended whole, because isReachedCurly is
        // already true at i=0.
        if (isLastCommandSent) { // artık hazır olduğu varsayılıyor

            for (int i = 0; i < result.length(); i++) {

                if (result.charAt(i) == '{')
                    isReachedCurly = true;

                if (isReachedCurly) {

                    final int j = i;

                    for (i = j; i < result.length(); i++) { // son verisini yakaladıktan sonra burada çıkıyor

                        if (result.charAt(i) == '\n') {

                            output += result.charAt(i);
                            // The newline ends the record. For non-MC models everything up to
                            // bitir runs right here on the executor thread, about 2.5 s of sleeps.
                            finalResult = output.replace("\n", "");
                            isReachedCurly = false;

                            if (pickedModel.startsWith("MC-"))
                                waitForS = true;
                            else {

                                closedByMe = true;
                                send("Q");

                                Thread.sleep(500);

                                send("M0");

                                Thread.sleep(2_000);

                                bitir();
                            }
                        } else {
                            output += result.charAt(i);
                        }
                    }

                    // The inner loop has already consumed the rest of the chunk, so the outer scan
                    // stops.
                    break;
                }
            }
        }
    }

    private void send(String command) {

        // Any of the three start commands marks the setup as finished, so the handShake record
        // collection begins with the next notification.
        if (command.equals("G") || command.equals("G0") || command.equals("G1"))
            isLastCommandSent = true;

        byte[] bytes = null;

        try {
            // UTF-8 is a charset every Java platform must support, so this catch does not run in
            // practice.
            bytes = command.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Writes are not queued here. Callers space them with sleeps so each write completes
        // before the next one starts. Once the link is closed, a command sequence still running
        // sends nothing more.
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null)
            return;
        cRX.setValue(bytes);
        gatt.writeCharacteristic(cRX);
    }

    /**
     * Each type method sends a sequence of commands 500 ms apart: setup, then tare, with a 1 s
     * answer check, then client data and a start command. The methods differ in their setup
     * commands, in which extra D commands they send and in the final G variant.
     */
    private void type0_D5_D6none_G() throws InterruptedException, ParseException {

        double tare = preferences.getFloat("client_tare", 0f);
        int gender = preferences.getInt("client_gender", -1);

        // A stored gender of 0 is sent as 2; other values, including the -1 default for a missing
        // key, are sent as they are.
        if (gender == 0)
            gender = 2;

        int bodyType = preferences.getInt("client_body_type", -1);
        double height = preferences.getFloat("client_height", 0f);
        // The birth date must be yyyy-MM-dd. With the empty default the age is sent as 0.
        int age = calculateAge(preferences.getString("client_birth_date", ""));

        send("M0");

        Thread.sleep(500);

        send("M1");

        Thread.sleep(500);

        isNoResponse = true;

        // tare and height are floats widened to double and appended with Double.toString: tare 0.5
        // gives "D000.5" and a height of 170 gives "D3170.0".
        send("D00" + tare);
        Thread.sleep(1_000);

        // If no notification has arrived since isNoResponse was set, a dialog closes the link
        // through kapat and no client data or start command is sent.
        if (isNoResponse) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(ActivityMeasure.this).setTitle("Cevap Alınamadı").setMessage("Baskül yanıt vermiyor, bağlantı kesilecek").setCancelable(false).setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            kapat();
                        }
                    }).show();
                }
            });

            return;
        }

        send("D1" + gender);

        Thread.sleep(500);

        send("D2" + bodyType);

        Thread.sleep(500);

        send("D3" + height);

        Thread.sleep(500);

        send("D4" + age);

        Thread.sleep(500);

        send("D5Mobile");

        Thread.sleep(500);

        send("D?");

        Thread.sleep(500);

        send("G");
    }

    /**
     * Same order as type0_D5_D6none_G but without D5, ending with G1.
     */
    private void type1_D5none_D6none_G1() throws InterruptedException, ParseException {
        double tare = preferences.getFloat("client_tare", 0f);
        int gender = preferences.getInt("client_gender", -1);

        if (gender == 0)
            gender = 2;


        int bodyType = preferences.getInt("client_body_type", -1);
        double height = preferences.getFloat("client_height", 0f);
        int age = calculateAge(preferences.getString("client_birth_date", ""));

        send("M0");

        Thread.sleep(500);

        send("M1");
        Thread.sleep(500);

        isNoResponse = true;
        send("D00" + tare);
        Thread.sleep(1_000);

        if (isNoResponse) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(ActivityMeasure.this).setTitle("Cevap Alınamadı").setMessage("Baskül yanıt vermiyor, bağlantı kesilecek").setCancelable(false).setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            kapat();
                        }
                    }).show();
                }
            });

            return;
        }

        send("D1" + gender);
        Thread.sleep(500);
        send("D2" + bodyType);
        Thread.sleep(500);
        send("D3" + height);
        Thread.sleep(500);
        send("D4" + age);
        Thread.sleep(500);
        send("D?");
        Thread.sleep(500);
        send("G1");
    }

    /**
     * Starts with Q instead of M0, adds S? after D? and ends with G0.
     */
    private void type2_D5none_D6none_SQuestionMark_G0() throws InterruptedException, ParseException {
        double tare = preferences.getFloat("client_tare", 0f);
        int gender = preferences.getInt("client_gender", -1);

        if (gender == 0)
            gender = 2;

        int bodyType = preferences.getInt("client_body_type", -1);
        double height = preferences.getFloat("client_height", 0f);
        int age = calculateAge(preferences.getString("client_birth_date", ""));

        send("Q");
        Thread.sleep(500);
        send("M1");
        Thread.sleep(500);

        isNoResponse = true;
        send("D00" + tare);
        Thread.sleep(1_000);

        if (isNoResponse) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(ActivityMeasure.this).setTitle("Cevap Alınamadı").setMessage("Baskül yanıt vermiyor, bağlantı kesilecek").setCancelable(false).setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            kapat();
                        }
                    }).show();
                }
            });

            return;
        }

        send("D1" + gender);
        Thread.sleep(500);
        send("D2" + bodyType);
        Thread.sleep(500);
        send("D3" + height);
        Thread.sleep(500);
        send("D4" + age);
        Thread.sleep(500);
        send("D?");
        Thread.sleep(500);
        send("S?");
        Thread.sleep(500);
        send("G0");
    }

    /**
     * Sends only Q before the tare, with no M1. Height goes out with a D300 prefix (170 gives
     * "D300170.0"), D600 is sent before D?, and the sequence ends with G1.
     */
    private void type3_D5none_D6_G1() throws ParseException, InterruptedException {

        double tare = preferences.getFloat("client_tare", 0f);
        int gender = preferences.getInt("client_gender", -1);

        if (gender == 0)
            gender = 2;

        int bodyType = preferences.getInt("client_body_type", -1);
        double height = preferences.getFloat("client_height", 0f);
        int age = calculateAge(preferences.getString("client_birth_date", ""));

        send("Q");
        Thread.sleep(500);

        isNoResponse = true;
        send("D00" + tare);
        Thread.sleep(1_000);

        if (isNoResponse) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(ActivityMeasure.this).setTitle("Cevap Alınamadı").setMessage("Baskül yanıt vermiyor, bağlantı kesilecek").setCancelable(false).setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            kapat();
                        }
                    }).show();
                }
            });

            return;
        }

        send("D1" + gender);
        Thread.sleep(500);
        send("D2" + bodyType);
        Thread.sleep(500);
        send("D300" + height);
        Thread.sleep(500);
        send("D4" + age);
        Thread.sleep(500);
        send("D600");
        Thread.sleep(500);
        send("D?");
        Thread.sleep(500);
        send("G1");
    }

    private void processBC418(String result) throws JSONException {

        // A chunk containing '\n' ends the record. When earlier chunks were buffered, this last
        // chunk is added to them and the whole is split; otherwise the single chunk is.
        if (result.contains("\n")) { // sonlandırma

            // The link is closed before parsing, with closedByMe set so that the disconnect shows
            // no dialog.
            closedByMe = true;
            send("Q");

            // As on the other paths, the close command gets time to reach the scale.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;

            String[] values = null;

            // When earlier chunks were buffered, the final chunk is appended to them; the builder
            // is never cleared, so only one record is read.
            if (stringBuilderForBC418 != null) {
                values = stringBuilderForBC418.append(result).toString().split(",");
            } else
                values = result.split(",");

            final JSONObject jsonObject = new JSONObject();

            // The fields are read by position, so the record must split into at least 39
            // comma-separated fields, in this fixed order.
            jsonObject.put("Da", values[0]);
            jsonObject.put("TI", values[1]);
            jsonObject.put("Bt", values[2]);
            jsonObject.put("GE", values[3]);
            jsonObject.put("Hm", values[4]);
            jsonObject.put("Wk", values[5]);
            jsonObject.put("FW", values[6]);
            jsonObject.put("fW", values[7]);
            jsonObject.put("MW", values[8]);
            jsonObject.put("wW", values[9]);
            jsonObject.put("AG", values[10]);
            jsonObject.put("MI", values[11]);
            jsonObject.put("rB", values[12]);
            jsonObject.put("WHI", values[13]);
            jsonObject.put("RLI", values[14]);
            jsonObject.put("LLI", values[15]);
            jsonObject.put("RAI", values[16]);
            jsonObject.put("LAI", values[17]);
            jsonObject.put("FR", values[18]);
            jsonObject.put("fR", values[19]);
            jsonObject.put("MR", values[20]);
            jsonObject.put("mR", values[21]);
            jsonObject.put("FL", values[22]);
            jsonObject.put("fL", values[23]);
            jsonObject.put("ML", values[24]);
            jsonObject.put("mL", values[25]);
            jsonObject.put("Fr", values[26]);
            jsonObject.put("fr", values[27]);
            jsonObject.put("Mr", values[28]);
            jsonObject.put("mr", values[29]);
            jsonObject.put("Fl", values[30]);
            jsonObject.put("fl", values[31]);
            jsonObject.put("Ml", values[32]);
            jsonObject.put("ml", values[33]);
            jsonObject.put("FT", values[34]);
            jsonObject.put("fT", values[35]);
            jsonObject.put("MT", values[36]);
            jsonObject.put("mT", values[37]);
            jsonObject.put("IF", values[38]);

            // From here the record is stamped, stored in Measurement and Sync and returned, the
            // same way bitir does it.
            JSONObject object = F.mapCodesToProperty(jsonObject);

            final String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

            object.put("DateTime", now);
            object.put("MeasureDate", now);
            object.put("Clothes", preferences.getFloat("client_tare", 0f));
            object.put("Model", pickedModel);
            object.put("DeviceID", F.getModelId(pickedModel));
            object.put("MemberID", preferences.getInt("client_id", 0));
            object.put("SpecialistID", 410);
            object.put("Gender", preferences.getInt("client_gender", 0));

            if (jsonObject.has("ICW"))
                object.put("IntercellularWater", jsonObject.get("ICW"));

            if (jsonObject.has("ECW"))
                object.put("ExtracellularWater", jsonObject.get("ECW"));

            if (!object.has("IDNumber"))
                object.put("IDNumber", 0);

            final FSQLite lite = new FSQLite(this);

            final int rowId = lite.insertInto(FSQLiteTable.Measurement, object);

            JSONObject jsonObjectSync = new JSONObject();
            jsonObjectSync.put("SType", 3);
            jsonObjectSync.put("SystemID", rowId);
            jsonObjectSync.put("ExternalID", 0);

            lite.insertInto(FSQLiteTable.Sync, jsonObjectSync);

            lite.close();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("measurementId", rowId);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            });

        } else { // parça parça geldiğinde burada toplanıyor
            // The first chunk without a newline creates the buffer; later ones are added to it in
            // arrival order, which the single-thread executor keeps.
            if (stringBuilderForBC418 == null)
                stringBuilderForBC418 = new StringBuilder();

            stringBuilderForBC418.append(result);
        }
    }

    /**
     * The age is the year difference, minus one when this year's birthday has not come yet. A
     * 30-year difference with the birthday one day ahead gives 29. Calendar months are 0-based on
     * both sides, so comparing them is consistent. A birth date that is missing or not yyyy-MM-dd
     * gives 0, as in ActivityMain, and the scale answers that value.
     */
    private int calculateAge(String dob) throws ParseException {

        // Locale.US keeps the parsing of the numeric pattern independent of the device's locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        int curYear = today.get(Calendar.YEAR);
        int curMonth = today.get(Calendar.MONTH);
        int curDay = today.get(Calendar.DAY_OF_MONTH);
        Calendar birthDate = Calendar.getInstance();
        try {
            // If parsing fails, birthDate keeps the current time, so the difference below comes
            // out as 0.
            birthDate.setTime(sdf.parse(dob));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int birthYear = birthDate.get(Calendar.YEAR);
        int birthMonth = birthDate.get(Calendar.MONTH);
        int birthDay = birthDate.get(Calendar.DAY_OF_MONTH);

        int age = curYear - birthYear;

        if (curMonth < birthMonth)
            age--;
        else if (curMonth == birthMonth && curDay < birthDay)
            age--;

        return age;
    }
}
