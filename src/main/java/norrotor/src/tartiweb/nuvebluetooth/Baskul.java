/*
 * Runs a Bluetooth LE session with a scale. pair() scans five seconds for devices named TARTI_ and
 * saves the picked address in the default shared preferences. setArgs() must then set address,
 * tare and profile before measure() scans for that address and connects with this object as GATT
 * callback. After the first service discovery, notifications are enabled and a thread chosen by
 * type writes text commands 500 ms apart. onCharacteristicChanged ends the session on an error
 * reply, or collects the line from '{' to the newline, passes it to nCallback.log, sends a closing
 * sequence and calls disconnect(), which resets the shared state.
 */
package norrotor.src.tartiweb.nuvebluetooth;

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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import norrotor.src.tartiweb.R;
import norrotor.src.tartiweb.activity.ActivitySettings;
import norrotor.src.tartiweb.helper.FHelper;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This object is the BluetoothGattCallback given to connectGatt, so the on* methods below run on a
 * Bluetooth binder thread rather than the UI thread; toasts there go through runOnUiThread.
 */
class Baskul extends BluetoothGattCallback
{
    private final String TAG = "FNUVE, " + getClass().getSimpleName();

    // Nesneler
    private NCallback nCallback;

    // Değişkenler
    private Context context;

    /**
     * Stays null when the BLUETOOTH_SERVICE lookup returns null; isBT() reports that case and
     * stops pair() and measure() before the adapter is used.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Chooses the command sequence started after service discovery: 0, 1, 99 and 360 each have
     * one, and any other value sends nothing. It also decides whether E3 counts as an error (not
     * for 360) and whether the session waits for an S reply (0).
     */
    private int type;
    /**
     * Compared with String.equals against each scanned device address, so it must match the
     * adapter's address text exactly, including letter case.
     */
    private String mac;
    /**
     * Sent as the text after D00; setArgs must set it again after a session, since disconnect()
     * empties it.
     */
    private String tare;
    /**
     * These profile values are written as the D1 to D4 commands, unchanged except that height gets
     * .0 appended: height 180 goes out as D3180.0.
     */
    private String gender;
    private String figure;
    private String height;
    private String age;

    /**
     * Non-null once connect() has started a GATT connection; later scan hits are ignored until
     * disconnect() clears it.
     */
    private BluetoothDevice connectedDevice;
    private BluetoothGatt gatt;
    /**
     * RX characteristic that send() writes to; set on the first successful service discovery and
     * cleared by disconnect().
     */
    private BluetoothGattCharacteristic cRX;

    private String responseResult;
    private String writeResult;
    /**
     * Holds the result line from '{' through the newline, possibly spread over several
     * notifications; emptied only by disconnect().
     */
    private String output = "";
    /**
     * Collects reply text outside result mode until a piece with a newline arrives, then is
     * emptied.
     */
    private String logOutput = "";

    /**
     * Set by an E reply outside a result line; the same notification then ends the session.
     */
    private boolean gotExclamationM;
    /**
     * These three flags are set by send() when the final command goes out (G0 and G1 both set
     * isReachedG1); once any is true, onCharacteristicChanged treats all later data as result
     * text.
     */
    private boolean isReachedG1;
    private boolean isReachedG;
    private boolean isReachedE;
    /**
     * True between the '{' of a result line and its newline; it persists across notifications, so
     * a line split over several of them keeps being collected.
     */
    private boolean isReachedCurly = false;

    // Ölçüm için: eşleştirilmiş MAC adresli cihaz bulununca bağlanır
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
        {
            // Devices without a name are skipped before the address is compared.
            if (device.getName() == null) return;

            if (device.getAddress().equals(mac))
            {
                // Scanning stops before connecting; connect() still ignores a repeat hit that
                // arrives before the stop takes effect.
                bluetoothAdapter.stopLeScan(leScanCallback);
                connect(device);
            }
        }
    };

    private boolean isDQ;
    /**
     * One dialog built in the constructor and reused: shown while scanning, dismissed on a result,
     * an error reply or disconnect().
     */
    private Dialog progressing;
    /**
     * The current command thread; send() and noResponseCase() act only for the thread held here,
     * so replacing or clearing it silences the older thread.
     */
    private Thread thread;

    /**
     * nCallback must also be a Context; later code casts the same object to AppCompatActivity.
     */
    Baskul(NCallback nCallback)
    {
        context = (Context) nCallback;
        this.nCallback = nCallback;

        // getSystemService can return null, which leaves bluetoothAdapter null for isBT() to
        // report.
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null)
        {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        progressing = Noct.getProgressingDialogInstance(context);
    }

    /**
     * Returns true only when an adapter exists and is enabled. When Bluetooth is off, the system
     * enable request is started and false is returned, so pair() or measure() must be called again
     * after the user turns it on.
     */
    private boolean isBT()
    {
        if (bluetoothAdapter == null)
        {
            nCallback.toast("No Bluetooth support for this device", NDuration.LONG);
            return false;
        }
        else if (!bluetoothAdapter.isEnabled())
        {
            context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return false;
        }

        return true;
    }

    /**
     * Created anew by each pair() call and read by its delayed runnable and dialog click, whose
     * which index matches the list order.
     */
    private ArrayList<BluetoothDevice> foundDevices;

    /**
     * Only records a device; no connection is made here. deviceCode is saved with the address and
     * passed to refreshSettingsMacAddress.
     */
    void pair(final String deviceCode)
    {
        if (!isBT()) return;

        foundDevices = new ArrayList<>();

        // A callback of its own: the field keeps measure()'s, so a later measure() on this instance
        // still connects.
        final BluetoothAdapter.LeScanCallback pairScanCallback = new BluetoothAdapter.LeScanCallback()
        {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
            {
                if (device.getName() == null) return;

                Log.d(TAG, "onLeScan: device => " + device.getName());
                // BluetoothDevice equality compares addresses, so repeated advertisements of one
                // scale add it once; only names starting with TARTI_ are kept.
                if (device.getName().startsWith("TARTI_") && !foundDevices.contains(device))
                    foundDevices.add(device);
            }
        };
        bluetoothAdapter.startLeScan(pairScanCallback);

        progressing.show();


        // 5 saniye tarayıp bulunan cihazları listeler
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main looper 5000 ms after the scan starts, so the dialog is built on the UI
        // thread; the scan stops there whatever was found.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                bluetoothAdapter.stopLeScan(pairScanCallback);

                progressing.hide();

                // No matching device: a toast and no dialog.
                if (foundDevices.size() == 0)
                {
                    nCallback.toast("No device found", NDuration.LONG);
                }
                else
                {
                    CharSequence[] devices = new CharSequence[foundDevices.size()];
                    for (int i = 0; i < devices.length; i++)
                    {
                        // Each label is the device name followed by its address in parentheses, at
                        // the same index as in foundDevices.
                        devices[i] = foundDevices.get(i).getName() + "(" + foundDevices.get(i).getAddress() + ")";
                    }

                    new AlertDialog.Builder(context)
                            .setTitle("Devices")
                            .setCancelable(false)
                            .setItems(devices, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // Both keys are written in one apply(); the address comes from
                                    // the tapped index.
                                    editor.putString("preferences_device_code", deviceCode);
                                    editor.putString("preferences_device_mac_address", foundDevices.get(which).getAddress());
                                    editor.apply();

                                    dialog.dismiss();

                                    nCallback.toast("Device paired", NDuration.LONG);
                                    nCallback.refreshSettingsMacAddress(deviceCode);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        }, 5000);
    }

    /**
     * When csv_gender is "null", only type, mac and tare are updated. Gender, figure, height and
     * age keep their earlier values. A birth date that is not yyyy-MM-dd leaves the age empty.
     */
    void setArgs(final int type, String mac, String tare, String csv_gender, String figure, String height, String birthDate)
    {
        // These three are overwritten on every call, before the csv_gender check.
        this.type = type;
        this.mac = mac;
        this.tare = tare;
        // csv_gender must not be a null reference, as equals is called on it; the text null is the
        // skip signal.
        if (csv_gender.equals("null")) return;
        // 0 is sent to the scale as 2; any other value goes out unchanged.
        if (csv_gender.equals("0")) this.gender = "2";
        else this.gender = csv_gender;
        this.figure = figure;
        this.height = height;

        // The default SimpleDateFormat is lenient, so out-of-range parts roll over: a month of 13
        // parses as January of the next year. Only text that cannot be parsed at all takes the
        // ParseException path.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Date input = null;
        try
        {
            input = formatter.parse(birthDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            this.age = "";
            return;
        }
        Calendar calendarBirthDate = Calendar.getInstance();
        calendarBirthDate.setTime(input);

        int birthYear = calendarBirthDate.get(Calendar.YEAR);
        int birthMonth = calendarBirthDate.get(Calendar.MONTH);
        int birthDay = calendarBirthDate.get(Calendar.DATE);

        Calendar now = Calendar.getInstance();
        now.setTime(date);

        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DATE);

        // Year difference, lowered by one while this year's birthday is still ahead. Calendar
        // months count from 0, but only their order matters here: a year difference of 34 with
        // birth month 5 day 15 and today month 5 day 14 gives 33, and today day 15 gives 34.
        int age = year - birthYear;

        if (month > birthMonth)
        {
            this.age = String.valueOf(age);
        }
        else if (month == birthMonth)
        {
            if (day >= birthDay)
            {
                this.age = String.valueOf(age);
            }
            else
            {
                this.age = String.valueOf(age - 1);
            }
        }
        else
        {
            this.age = String.valueOf(age - 1);
        }
    }

    void measure()
    {
        // Needs setArgs() first: mac, tare and the profile fields are read by the scan callback
        // and the command thread.
        if (!isBT()) return;

        // Scans with the field callback, which connects to the first named device whose address
        // equals mac; the scan stops only on a match, Cancel or disconnect(), not on a timer.
        bluetoothAdapter.startLeScan(leScanCallback);

        progressing.show();

        // The Cancel button is made visible on the shared dialog and ends the whole session,
        // including any scan, connection and command thread, through disconnect().
        Button btn = progressing.findViewById(R.id.btnCancel_dialog_progressing);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                progressing.hide();
                disconnect();
            }
        });
    }

    // Burada connectGatt method'u çağırıyoruz, pairlerken çağırmıyoruz
    private void connect(BluetoothDevice device)
    {
        // A second device or a repeated scan hit does nothing while a connection is active.
        // autoConnect is false, so connectGatt makes a direct connection attempt, and its events
        // arrive in this object's callbacks.
        if (connectedDevice == null)
        {
            connectedDevice = device;
            gatt = connectedDevice.connectGatt(context, false, this);
        }
    }

    /**
     * Stops the scan, closes the GATT connection and clears all session state. attempt goes back
     * to 0, so the next service discovery runs a command sequence again. The command thread stops
     * being the current one, so it sends nothing more. mac and tare are also cleared, so setArgs
     * must run before the next measure. type and sentTare are not reset here.
     */
    private synchronized void disconnect()
    {
        bluetoothAdapter.stopLeScan(leScanCallback);
        thread = null;
        if (gatt != null)
        {
            // disconnect() ends the link and close() releases the client; the field is nulled so a
            // later connect() creates a new one.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }

        attempt = 0;
        connectedDevice = null;
        cRX = null;
        mac = "";
        tare = "";
        gender = "";
        figure = "";
        height = "";
        age = "";
        responseResult = "";
        writeResult = "";
        output = "";
        logOutput = "";
        gotExclamationM = false;
        isDQ = false;
        isReachedG1 = false;
        isReachedG = false;
        isReachedE = false;
        isReachedCurly = false;
        waitForS = false;

        if (progressing.isShowing()) progressing.dismiss();
    }

    /**
     * Called from the end of the command thread itself, where it interrupts its own thread and
     * clears the field. A thread no longer in the field (disconnect() cleared it, or a later
     * measurement's thread took its place) leaves the field alone.
     */
    private synchronized void killThread()
    {
        if (thread == Thread.currentThread())
        {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Sets the result flags before writing. From then on onCharacteristicChanged reads incoming
     * data as a measurement result. cRX and gatt are only set after service discovery. Only the
     * thread held in the thread field sends; one that disconnect() cleared from it sends nothing.
     */
    private synchronized void send(String s)
    {
        if (Thread.currentThread() != thread) return;

        FHelper.debug(s);

        // G0 and G1 both mark isReachedG1; any other string, such as M0 or D?, changes no flag.
        switch (s)
        {
            case "G":
                isReachedG = true;
                break;
            case "G0":
                isReachedG1 = true;
                break;
            case "G1":
                isReachedG1 = true;
                break;
            case "E":
                isReachedE = true;
                break;
        }

        try
        {
            // Each command goes out as its UTF-8 bytes in a single write to cRX; the 500 ms sleeps
            // in the threads keep consecutive writes apart.
            byte[] buffer = s.getBytes("UTF-8");
            cRX.setValue(buffer);
            gatt.writeCharacteristic(cRX);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------
    //  type 0  =>  -----------------------
    //              D5 > Mobile
    //              G
    //              -----------------------
    private void type0_D5_D6none_G()
    {
        // Runs the type 0 sequence on a new thread stored in the field: M0, M1, D00 plus tare,
        // then D1 to D4 from the profile, D5Mobile, D? and finally G, 500 ms apart. With gender 1,
        // figure 2, height 180 and age 33 the middle writes are D11, D22, D3180.0 and D433.
        thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                send("M0");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("M1");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                // Set just before the tare goes out; any notification clears it, so if none
                // arrives in the next 500 ms noResponseCase() ends the session.
                sentTare = true;
                send("D00" + tare);

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                // Returns without killThread(): disconnect() inside noResponseCase() has already
                // cleared the thread field.
                if (noResponseCase()) return;

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D1" + gender);

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D2" + figure);

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D3" + height + ".0");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D4" + age);

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D5" + "Mobile");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D?");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("G");

                // Clears the field only if this thread is still the current one.
                killThread();
            }
        });
        thread.start();
    }

    /**
     * Set by a command thread just before the tare and cleared by onCharacteristicChanged on any
     * reply.
     */
    private boolean sentTare = false;

    // Dara gönderildikten sonra cevap gelmediyse bağlantıyı keser
    private boolean noResponseCase()
    {
        // A thread that is no longer current skips the check and keeps running, but send() drops
        // its writes.
        if (sentTare && Thread.currentThread() == thread)
        {
            // disconnect() dismisses the dialog, so whether it still showed is read first.
            final boolean waiting = progressing.isShowing();
            disconnect();

            FHelper.debug("Baskül yanıt vermiyor");

            ((AppCompatActivity) context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The toast appears only if the dialog was still up, that is, the wait had not
                    // already been cancelled or ended.
                    if (waiting)
                    {
                        progressing.dismiss();
                        Toast.makeText(context, "Baskül yanıt vermiyor", Toast.LENGTH_LONG).show();
                    }
                }
            });
            return true;
        }

        return false;
    }

    // ------------------------------------------------------------------
    //  type 1  =>  ---------------------
    //              D5, D6 > none
    //              G1
    //              ---------------------
    private void type1_D5none_D6none_G1()
    {
        // Same steps and timing as type 0 but without D5Mobile, and it ends with G1.
        thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                send("M0");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("M1");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                sentTare = true;
                send("D00" + tare);

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                if (noResponseCase()) return;

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D1" + gender);

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D2" + figure);

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D3" + height + ".0");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D4" + age);

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D?");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("G1");

                killThread();
            }
        });
        thread.start();
    }

    // ------------------------------------------------
    //  type 360    =>  ---------------
    //                  Q, M1
    //                  G0
    //                  ---------------
    private void bringDC360()
    {
        // Type 360 sequence: starts with Q instead of M0, sends S? after D?, and ends with G0,
        // which sets isReachedG1 in send().
        thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                send("Q");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("M1");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                sentTare = true;
                send("D00" + tare);

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                if (noResponseCase()) return;

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D1" + gender);

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D2" + figure);

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D3" + height + ".0");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D4" + age);

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D?");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("S?");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("G0");

                killThread();
            }
        });
        thread.start();
    }

    // --------------------------
    //  type 99     =>  ---------
    //                  sadece ağırlık
    //                  E
    //                  ---------
    private void type99_onlyweight_E()
    {
        // Type 99 sends only M0, M1, the tare and E; sentTare is not set, so there is no no-reply
        // check, and the profile fields are not sent.
        thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                send("M0");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("M1");

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("D00" + tare);

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                send("E");

                killThread();
            }
        });
        thread.start();
    }

    /**
     * Counts successful service discoveries since the last disconnect(); only the first sets up
     * notifications and starts a sequence, and results are delivered only while it is 1.
     */
    private int attempt = 0;

    // ------------------- BluetoothGattCallback Callbacks, Start ------------------

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
        super.onConnectionStateChange(gatt, status, newState);

        // Connected: service discovery comes next, and the command sequence waits for it.
        if (newState == BluetoothProfile.STATE_CONNECTED)
        {
            Log.d(TAG, "onConnectionStateChange: attempt = " + attempt);

            gatt.discoverServices();                // bu metot, onServiceDiscovered callback'ini tetikler
        }
        else if (newState == BluetoothProfile.STATE_DISCONNECTED)
        {
            // The scale dropped the connection (after disconnect() the closed gatt reports
            // nothing): the session is closed and cleared, so the next measure() connects again.
            FHelper.debug("Disconnected");
            disconnect();

            ((AppCompatActivity) context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(context, "Disconnected", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status)
    {
        super.onServicesDiscovered(gatt, status);

        // A failed discovery leaves no service to talk to, so the session ends.
        if (status != BluetoothGatt.GATT_SUCCESS)
        {
            disconnect();
            return;
        }

        attempt++;

        Log.d(TAG, "onServicesDiscovered: attempt = " + attempt);

        if (attempt == 1)
        {
            // The device must offer the UART service with TX, RX and the notification descriptor,
            // as each lookup result is used directly.
            BluetoothGattService service = gatt.getService(NConstant.UART_SERVICE);
            BluetoothGattCharacteristic cTX = service.getCharacteristic(NConstant.UART_TX);
            BluetoothGattDescriptor desc = cTX.getDescriptor(NConstant.DESCRIPTOR);
            cRX = service.getCharacteristic(NConstant.UART_RX);

            // TX karakteristiği için bildirimleri aç
            gatt.setCharacteristicNotification(cTX, true);
            // setCharacteristicNotification only enables local delivery; writing
            // ENABLE_NOTIFICATION_VALUE to the descriptor asks the scale to send notifications,
            // which then reach onCharacteristicChanged.
            desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            boolean is = gatt.writeDescriptor(desc);

            Log.d(TAG, "onServicesDiscovered: is_desc => " + is);

            Handler handler = new Handler(Looper.getMainLooper());
            // The sequence thread starts 1000 ms later on the main looper, after the descriptor
            // write has had time to finish, since writes to cRX go through the same GATT client.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    switch (type)
                    {
                        case 0:
                            type0_D5_D6none_G();
                            break;

                        case 1:
                            type1_D5none_D6none_G1();
                            break;

                        case 99:
                            type99_onlyweight_E();
                            break;

                        case 360:
                            bringDC360();
                            break;

                        // Unknown type: no command is sent and the connection stays open until
                        // Cancel or a drop.
                        default:
                            break;
                    }
                }
            }, 1000);
        }
    }

    /**
     * Set after a type 0 result; from then on any reply starting with S starts the closing
     * sequence. Only disconnect() clears it.
     */
    private boolean waitForS = false;

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        super.onCharacteristicChanged(gatt, characteristic);

        byte[] data = characteristic.getValue();

        try
        {
            responseResult = new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        FHelper.debug(responseResult);

        // Any reply at all, even an error, counts as the answer to the tare and stops
        // noResponseCase() from ending the session.
        if (sentTare) sentTare = false;

        // E ile başlayan cevaplar hatadır; type 360 için E3 hata sayılmaz. Inside a result line
        // (after its '{') a piece may start with E, e.g. the checksum, and is no answer.
        if (responseResult.charAt(0) == 'E' && !isReachedCurly)
        {
            // Only the exact reply E3 with type 360 passes: E3 with type 0, or E5 with type 360,
            // both set the error flag.
            if (!responseResult.equals("E3") || type != 360)
            {
                gotExclamationM = true;
            }
        }

        if (gotExclamationM)
        {
            // The error stops everything: dialog gone, GATT closed and state cleared, so no later
            // data in this session is read.
            progressing.dismiss();
            disconnect();

            return;
        }

        if (waitForS && responseResult.charAt(0) == 'S')
        {
            // Closing sequence on its own thread, which replaces the field so its sends go
            // through: Q, M0, then 3000 ms before disconnect().
            thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    send("Q");

                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    send("M0");

                    try
                    {
                        Thread.sleep(3000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    // Runs even if the session was cleared meanwhile; its sends above were then
                    // dropped, and disconnect() resets the same state again.
                    disconnect();
                }
            });
            thread.start();
        }

        // -------------

        // Ölçüm sonucu '{' ile başlar, satır sonuna kadar toplanır
        if (isReachedG1 || isReachedG || isReachedE)
        {
            // Looks for '{'; once it is found, or a line is already open from an earlier
            // notification, the inner loop takes the rest of this notification and the outer loop
            // stops. Pieces xx{ab then cd plus newline build {abcd plus newline, logged when the
            // newline is reached; a piece without '{' and with no open line is ignored.
            for (int i = 0; i < responseResult.length(); i++)
            {
                if (responseResult.charAt(i) == '{')
                {
                    isReachedCurly = true;
                }

                if (isReachedCurly)
                {
                    for (; i < responseResult.length(); i++)
                    {
                        if (responseResult.charAt(i) == '\n')
                        {
                            Log.d(TAG, "onCharacteristicChanged: attempt = " + attempt);

                            // Results count only on the first session attempt, the same one that
                            // started the sequence.
                            if (attempt == 1)
                            {
                                // The newline is kept in the logged text.
                                output += responseResult.charAt(i);
                                progressing.dismiss();
                                nCallback.log(output, NCallbackType.BASKUL);
                                isReachedCurly = false;

                                // Type 0 waits for an S reply before closing; every other type
                                // closes at once.
                                if (type == 0)
                                {
                                    waitForS = true;
                                    FHelper.debug("S bekleniyor");
                                }
                                else
                                {
                                    // Replaces the field with the closing thread: Q, M0, 3000 ms,
                                    // then disconnect(); any earlier command thread's sends stop
                                    // going out.
                                    thread = new Thread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            send("Q");

                                            try
                                            {
                                                Thread.sleep(500);
                                            }
                                            catch (InterruptedException e)
                                            {
                                                e.printStackTrace();
                                            }

                                            send("M0");

                                            try
                                            {
                                                Thread.sleep(3000);
                                            }
                                            catch (InterruptedException e)
                                            {
                                                e.printStackTrace();
                                            }

                                            disconnect();
                                        }
                                    });
                                    thread.start();
                                }
                            }
                        }
                        else
                        {
                            output += responseResult.charAt(i);
                        }
                    }

                    break;
                }
            }

            // In result mode the logOutput handling below is skipped.
            return;
        }
        //---------------

        if (responseResult.contains("\n"))
        {
            // Text without a newline is appended to logOutput; a piece with one is joined on and
            // the buffer is then emptied.
            if (logOutput.equals(""))
            {
                logOutput = responseResult;
            }
            else
            {
                logOutput += responseResult;
            }

            if (isDQ)
            {
                isDQ = false;
            }

            logOutput = "";
        }
        else
        {
            logOutput += responseResult;
        }
    }

    // ------------------- BluetoothGattCallback Callbacks, End --------------------
}
