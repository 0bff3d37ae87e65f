/*
 * Drives a Bluetooth LE band through a scan, a GATT connection, a pairing or authentication
 * handshake, and then battery, step and heart-rate requests. Each result is reported through
 * NCallback as log lines and toasts. The single state field links the two halves: every public
 * request sets it before issuing a read or write, and onCharacteristicRead and
 * onCharacteristicChanged switch on it to decide how to treat the reply. The is*_on flags let most
 * requests refuse, with a toast, to start while another activity runs. pair() or auth() must reach
 * service discovery first, because that is what fills the characteristic fields the requests use.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import android.annotation.SuppressLint;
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class MIBand2 extends BluetoothGattCallback {
    private final String TAG = "Nuve, "+getClass().getSimpleName();
    private NCallback nCallback;
    private Context context;

    private BluetoothAdapter bluetoothAdapter;
    private Dialog progressing;
    private BluetoothAdapter.LeScanCallback leScanCallback;

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic cAuth_notify;
    private BluetoothGattCharacteristic cBattery;
    private BluetoothGattCharacteristic cToday;
    private BluetoothGattCharacteristic cHeartRate;

    private enum State {
        IDLE, AUTH, PAIR,
        BATTERY, TODAY, SET_RT_STEPS, RT_STEPS,
        SINGLE_HR, SINGLE_CHR, CHR
    }
    /**
     * Set by each request before its GATT call and read by the callbacks to interpret the reply.
     * It is never set back to IDLE, so a late reply is handled under the state of the last
     * request.
     */
    private State state = State.IDLE;

    private String mac;

    /**
     * Step count taken by setRealTimeSteps; real-time readings are shown relative to it.
     */
    private int setRT = 0;
    /**
     * isRT_set only records that a baseline was requested and blocks nothing. The four *_on flags
     * mark a running activity and are checked by the public requests.
     */
    private boolean
            isRT_set = false,
            isRT_on = false,
            isSHR_on = false,
            isSCHR_on = false,
            isCHR_on = false;

    private Thread
            threadRealTimeSteps, threadHeartRate;

    /**
     * The NCallback passed in must also be a Context, since it is cast to one for system services,
     * activity starts, preferences and the dialog. The adapter stays null when no BluetoothManager
     * is returned, and isBT reports that case to the user.
     */
    MIBand2(final NCallback nCallback){
        this.context = (Context) nCallback;
        this.nCallback = nCallback;
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        progressing = Noct.getProgressingDialogInstance(context);
    }


    /**
     * Returns true only when an adapter exists and is enabled. A disabled adapter launches the
     * system enable request and still returns false, so the caller's action is dropped and must be
     * retried after the user agrees.
     */
    private boolean isBT(){
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                return true;
            }
            context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } else {
            nCallback.toast("No Bluetooth support for this device", NDuration.LONG);
        }
        return false;
    }

    //PUBLIC

    /*Arguments set*/
    void setArgs(String mac){
        // pair() compares this string with equals against each scanned address, so it must be in
        // the same format getAddress returns.
        this.mac = mac;
    }
    /*Arguments set*/


    // Nuve

    /*Pairing Sequence*/
    void pair() {
        if (isBT()) {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int i, byte[] bytes) {
                    // Devices that advertise no name are skipped even when their address matches.
                    // The scan stops before connecting, and state is set to PAIR first so
                    // onServicesDiscovered takes the pairing branch.
                    if(device.getName()!=null){
                        if(device.getAddress().equals(mac)){
                            bluetoothAdapter.stopLeScan(leScanCallback);
                            state = State.PAIR;
                            gatt = device.connectGatt(context, false, MIBand2.this);
                        }
                     }
                }
            };
            bluetoothAdapter.startLeScan(leScanCallback);
            progressing.show();
        }
    }
    /**
     * Handles auth-characteristic notifications during pairing by their first three bytes. The
     * first pattern resends the pairing command, the second answers the challenge through encrypt,
     * and the third ends the handshake. Any other notification is ignored and leaves the dialog
     * open.
     */
    private void pairPhase(byte[] is_data) {
        if(is_data[0]==0x10 && is_data[1]==0x02 && is_data[2]==0x04){
            cAuth_notify.setValue(NConstant.MIBAND2_PAIR);
            gatt.writeCharacteristic(cAuth_notify);
        }
        else if(is_data[0]==0x10 && is_data[1]==0x02 && is_data[2]==0x01){
            byte[] td = encrypt(is_data);
            cAuth_notify.setValue(td);
            gatt.writeCharacteristic(cAuth_notify);
        }
        else if(is_data[0]==0x10 && is_data[1]==0x03 && is_data[2]==0x01){
            nCallback.toast("Connected", NDuration.LONG);
            // This runs on the gatt's binder thread; dismiss(), unlike hide(), is safe there.
            progressing.dismiss();
        }
    }
    /*Pairing Sequence*/

    /*Authentication Sequence*/
    void auth(){
        // Same scan as pair(), but it takes the first named device whose name equals the fixed
        // string, whatever its address. That address is saved once authentication succeeds.
        if(isBT()){
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int i, byte[] bytes) {
                    if(device.getName()!=null){
                        if(device.getName().equals("MI Band 2")){
                            bluetoothAdapter.stopLeScan(leScanCallback);
                            state = State.AUTH;
                            gatt = device.connectGatt(context, false, MIBand2.this);
                        }
                    }
                }
            };
            bluetoothAdapter.startLeScan(leScanCallback);
            progressing.show();
        }
    }
    /**
     * A reply to the first auth command triggers the second one, a challenge is answered through
     * encrypt, and the final pattern marks success. Unmatched notifications are ignored.
     */
    private void authPhase(byte[]is_data){
        if(is_data[0]==0x10 && is_data[1]==0x01 && is_data[2]==0x01){
            cAuth_notify.setValue(NConstant.MIBAND2_AUTH_2);
            gatt.writeCharacteristic(cAuth_notify);
        }
        else if(is_data[0]==0x10 && is_data[1]==0x02 && is_data[2]==0x01){
            byte[] td = encrypt(is_data);
            cAuth_notify.setValue(td);
            gatt.writeCharacteristic(cAuth_notify);
        }
        else if(is_data[0]==0x10 && is_data[1]==0x03 && is_data[2]==0x01){
            // Stores the device code and the connected address in the default shared preferences,
            // then passes the device code to refreshSettingsMacAddress.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("preferences_device_code", "MIBAND2");
            editor.putString("preferences_device_mac_address", gatt.getDevice().getAddress());
            editor.apply();
            nCallback.toast("Authenticated", NDuration.SHORT);
            nCallback.refreshSettingsMacAddress("MIBAND2");
            progressing.dismiss();
        }
    }
    /*Authentication Sequence*/

    /*Encryption method for pairing and authentication*/
    @SuppressLint("GetInstance")
    private byte[] encrypt(byte[] is_data){
        byte[] secret = new byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        // The 16 bytes after the three-byte header form the challenge, one AES block as ECB with
        // no padding requires. If the notification is between 3 and 18 bytes long, copyOfRange
        // fills the missing tail with zeros.
        byte[] temp_td = Arrays.copyOfRange(is_data,3,19);
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        SecretKeySpec skey = new SecretKeySpec(secret,"AES");

        try {
            if (cipher != null) {
                cipher.init(Cipher.ENCRYPT_MODE, skey);
            }
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        if (cipher != null) {
            try {
                temp_td = cipher.doFinal(temp_td);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                e.printStackTrace();
                temp_td = null;
            }
        } else {
            temp_td = null;
        }

        // The encrypted block is appended after MIBAND2_AUTH_3 to form the reply written back to
        // the auth characteristic. If the cipher could not be created, initialised or run, the
        // block passed on is null.
        return Noct.addAll(NConstant.MIBAND2_AUTH_3, temp_td);
    }
    /*Encryption method for pairing and authentication*/

    /*Thread for real time steps*/
    private void setThreadRealTimeSteps(){
        // A fresh thread is built each time because a Java Thread can be started only once. It
        // reads cToday every 1000 ms while isRT_on holds, and each result arrives in
        // onCharacteristicRead under RT_STEPS.
        threadRealTimeSteps = new Thread(new Runnable() {
            @Override
            public void run() {
                while(isRT_on){
                    gatt.readCharacteristic(cToday);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /*Thread for real time steps*/

    /*Thread for heart rate*/
    private void setThreadHeartRate(){
        // Repeats the continue command on the heart-rate control characteristic every 6000 ms
        // while isCHR_on holds. An interrupt during sleep is caught and the loop re-checks the
        // flag, which stopHeartRate clears first, so the thread then exits.
        threadHeartRate = new Thread(new Runnable() {
            @Override
            public void run() {
                while(isCHR_on){
                    cHeartRate.setValue(NConstant.MIBAND2_CHR_CONTINUE);
                    gatt.writeCharacteristic(cHeartRate);
                    try {
                        Thread.sleep(6000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /*Thread for heart rate*/

    /*Get battery*/
    public void getBattery(){
        // The checks run in a fixed order, so the toast names only the first running activity
        // found. The read is issued only when none is running.
        if (isRT_on) {
            nCallback.toast("Stop Real Time Steps", NDuration.LONG);
        }
        else if (isSHR_on) {
            nCallback.toast("Wait Single Heart Rate to end", NDuration.LONG);
        }
        else if (isSCHR_on) {
            nCallback.toast("Wait Single Continuous Heart Rate to end", NDuration.LONG);
        }
        else if (isCHR_on) {
            nCallback.toast("Stop Heart Rate", NDuration.LONG);
        } else {
            // Any other request discards a baseline taken by setRealTimeSteps, so
            // startRealTimeSteps will ask for a new one.
            if (isRT_set) {
                isRT_set = false;
            }
            state = State.BATTERY;
            gatt.readCharacteristic(cBattery);
        }
    }
    /*Get battery*/

    /*Get today*/
    public void getToday() {
        if (isRT_on) {
            nCallback.toast("Stop Real Time Steps", NDuration.LONG);
        }
        else if (isSHR_on){
            nCallback.toast("Wait Single Heart Rate to end", NDuration.LONG);
        }
        else if (isSCHR_on){
            nCallback.toast("Wait Single Continuous Heart Rate to end", NDuration.LONG);
        }
        else if (isCHR_on) {
            nCallback.toast("Stop Heart Rate", NDuration.LONG);
        } else {
            if (isRT_set) {
                isRT_set = false;
            }
            state = State.TODAY;
            gatt.readCharacteristic(cToday);
        }
    }
    /*Get today*/

    /*Set real time steps*/
    public void setRealTimeSteps(){
        if(isRT_on){
            nCallback.toast("Stop Real Time Steps", NDuration.LONG);
        }
        else if (isSHR_on) {
            nCallback.toast("Wait Single Heart Rate to end", NDuration.LONG);
        }
        else if (isSCHR_on) {
            nCallback.toast("Wait Single Continuous Heart Rate to end", NDuration.LONG);
        }
        else if (isCHR_on) {
            nCallback.toast("Stop Heart Rate", NDuration.LONG);
        }
        else{
            // isRT_set is raised as soon as the read is sent, but setRT holds the new baseline
            // only once onCharacteristicRead handles the SET_RT_STEPS reply.
            isRT_set =true;
            state = State.SET_RT_STEPS;
            gatt.readCharacteristic(cToday);
        }
    }
    /*Set real time steps*/

    /*Start real time steps*/
    public void startRealTimeSteps(){
        if(isRT_on){
            nCallback.toast("Real Time Steps has started", NDuration.LONG);
        }
        else if (isSHR_on){
            nCallback.toast("Wait Single Heart Rate to end", NDuration.LONG);
        }
        else if (isSCHR_on){
            nCallback.toast("Wait Single Continuous Heart Rate to end", NDuration.LONG);
        }
        else if (isCHR_on) {
            nCallback.toast("Stop Heart Rate", NDuration.LONG);
        }
        else if(!isRT_set){
            nCallback.toast("Set Real Time Steps", NDuration.LONG);
        }
        else{
            // A new thread is built on every start, and isRT_on is set before start() so the
            // loop's first check passes.
            setThreadRealTimeSteps();
            isRT_on=true;
            state = State.RT_STEPS;
            threadRealTimeSteps.start();
        }
    }
    /*Start real time steps*/

    /*Stop real time steps*/
    public void stopRealTimeSteps(){
        if(isRT_on){
            // The flag is cleared before the interrupt so the loop exits when its sleep is broken.
            // isRT_set is cleared too, so the next start needs a new baseline.
            isRT_on=false;
            isRT_set=false;
            threadRealTimeSteps.interrupt();
            threadRealTimeSteps = null;
        }
        else{
            nCallback.toast("Real Time Steps was not started", NDuration.LONG);
        }
    }
    /*Stop real time steps*/

    /*Single heart rate*/
    public void getSingleHeartRate(){
        if(isRT_on){
            nCallback.toast("Stop Real Time Steps", NDuration.LONG);
        }
        else if (isSHR_on){
            nCallback.toast("Single Heart Rate has started", NDuration.LONG);
        }
        else if (isSCHR_on){
            nCallback.toast("Wait Single Continuous Heart Rate to end", NDuration.LONG);
        }
        else if (isCHR_on) {
            nCallback.toast("Stop Heart Rate", NDuration.LONG);
        }
        else{
            if (isRT_set) {
                isRT_set = false;
            }
            // isSHR_on stays set until the first heart-rate notification arrives under SINGLE_HR,
            // and other requests are refused until then.
            isSHR_on=true;
            state = State.SINGLE_HR;
            cHeartRate.setValue(NConstant.MIBAND2_SHR);
            gatt.writeCharacteristic(cHeartRate);
        }
    }
    /*Single heart rate*/

    /*Single continuous heart rate*/
    public void getSingleContinuousHeartRate(){
        if(isRT_on){
            nCallback.toast("Stop Real Time Steps", NDuration.LONG);
        }
        else if (isSHR_on){
            nCallback.toast("Wait Single Heart Rate to end", NDuration.LONG);
        }
        else if (isSCHR_on){
            nCallback.toast("Single Continuous Heart Rate has started", NDuration.LONG);
        }
        else if (isCHR_on) {
            nCallback.toast("Stop Heart Rate", NDuration.LONG);
        }
        else{
            if (isRT_set) {
                isRT_set = false;
            }
            // isSCHR_on is cleared only by the timer that onCharacteristicChanged posts 25000 ms
            // after a notification, so if no notification comes the flag stays set.
            isSCHR_on=true;
            state = State.SINGLE_CHR;
            cHeartRate.setValue(NConstant.MIBAND2_CHR);
            gatt.writeCharacteristic(cHeartRate);
        }
    }
    /*Single continuous heart rate*/

    /*Start heart rate*/
    public void startHeartRate(){
        if(isRT_on){
            nCallback.toast("Stop Real Time Steps", NDuration.LONG);
        }
        else if (isSHR_on){
            nCallback.toast("Wait Single Heart Rate to end", NDuration.LONG);
        }
        else if (isSCHR_on){
            nCallback.toast("Wait Single Continuous Heart Rate to end", NDuration.LONG);
        }
        else if (isCHR_on) {
            nCallback.toast("Heart Rate is already started", NDuration.LONG);
        }
        else{
            if (isRT_set) {
                isRT_set = false;
            }
            setThreadHeartRate();
            // The thread is captured so the delayed start below can tell whether it is still the
            // current one. After a stop and a new start within 6000 ms, the old callback sees a
            // different thread and skips it, so only the new one runs.
            final Thread heartRate = threadHeartRate;
            isCHR_on=true;
            state = State.CHR;
            cHeartRate.setValue(NConstant.MIBAND2_CHR);
            gatt.writeCharacteristic(cHeartRate);
            // The polling thread starts 6000 ms after the first command, so the first repeat comes
            // about 12000 ms after the start. A stopHeartRate in between leaves it unstarted.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (threadHeartRate == heartRate) heartRate.start();
                }
            },6000);
        }
    }
    /*Start heart rate*/

    /*Stop heart rate*/
    public void stopHeartRate(){
        if(isCHR_on){
            // The flag is cleared before the interrupt, so the polling loop ends at its next check
            // instead of sending another command.
            isCHR_on=false;
            threadHeartRate.interrupt();
            threadHeartRate=null;
        }
        else{
            nCallback.toast("Heart Rate was not started", NDuration.LONG);
        }
    }
    /*Stop heart rate*/

    // Nuve


    // BluetoothGattCallback

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // On that status, disconnects, closes the client and reports failure instead of starting
        // discovery. A lost connection closes the client too.
        if(status == 133) {
            nCallback.toast("Phone can not connect to device", NDuration.LONG);
            gatt.disconnect();
            gatt.close();
            return;
        }else if(newState == BluetoothProfile.STATE_CONNECTED){
            // The discovery result arrives in onServicesDiscovered, which uses state to pick the
            // pairing or the authentication setup.
            gatt.discoverServices();
        }else if(newState == BluetoothProfile.STATE_DISCONNECTED){
            gatt.close();
        }
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // A failed discovery has no characteristics to set up, so the connection is closed.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            gatt.disconnect();
            gatt.close();
            progressing.dismiss();
            return;
        }
        // Both paths look up the battery, today and heart-rate characteristics. Only the pairing
        // path enables the heart-rate notifications.
        if(state == State.PAIR){
            BluetoothGattService gS = gatt.getService(NConstant.MIBAND2_SERVICE);
            cBattery = gS.getCharacteristic(NConstant.MIBAND2_BATTERY);
            cToday = gS.getCharacteristic(NConstant.MIBAND2_TODAY);

            gS = gatt.getService(NConstant.MIBAND2_SERVICE_AUTH);
            cAuth_notify = gS.getCharacteristic(NConstant.MIBAND2_NOTIFY_AUTH);
            // Notifications need both the local setCharacteristicNotification call and the
            // descriptor write that enables them on the device; the handshake replies then reach
            // onCharacteristicChanged.
            BluetoothGattDescriptor dAuth = cAuth_notify.getDescriptor(NConstant.DESCRIPTOR);
            gatt.setCharacteristicNotification(cAuth_notify, true);

            dAuth.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            boolean is_dAuth = gatt.writeDescriptor(dAuth);
            Log.d(TAG, "onServicesDiscovered: is_dAuth => "+is_dAuth);

            gS = gatt.getService(NConstant.MIBAND2_SERVICE_HR);
            cHeartRate = gS.getCharacteristic(NConstant.MIBAND2_CONTROL_HR);
            BluetoothGattCharacteristic cNotifyHR = gS.getCharacteristic(NConstant.MIBAND2_NOTIFY_HR);
            final BluetoothGattDescriptor dHR = cNotifyHR.getDescriptor(NConstant.DESCRIPTOR);
            gatt.setCharacteristicNotification(cNotifyHR, true);
            dHR.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The gatt refuses a write while another is pending, so the second descriptor write
            // waits 1000 ms for the first one to finish.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean is_dHR = gatt.writeDescriptor(dHR);
                    Log.d(TAG, "onServicesDiscovered: is_dHR => "+is_dHR);
                }
            },1000);

            // The first handshake write waits 3000 ms, leaving time for the descriptor writes
            // above.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    cAuth_notify.setValue(NConstant.MIBAND2_PAIR);
                    gatt.writeCharacteristic(cAuth_notify);
                }
            },3000);
        }
        else if (state == State.AUTH) {
            BluetoothGattService gS = gatt.getService(NConstant.MIBAND2_SERVICE);
            cBattery = gS.getCharacteristic(NConstant.MIBAND2_BATTERY);
            cToday = gS.getCharacteristic(NConstant.MIBAND2_TODAY);
            cHeartRate = gatt.getService(NConstant.MIBAND2_SERVICE_HR).getCharacteristic(NConstant.MIBAND2_CONTROL_HR);

            gS = gatt.getService(NConstant.MIBAND2_SERVICE_AUTH);
            cAuth_notify = gS.getCharacteristic(NConstant.MIBAND2_NOTIFY_AUTH);
            BluetoothGattDescriptor dAuth = cAuth_notify.getDescriptor(NConstant.DESCRIPTOR);
            gatt.setCharacteristicNotification(cAuth_notify, true);

            dAuth.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            boolean is_dAuth = gatt.writeDescriptor(dAuth);
            Log.d(TAG, "onServicesDiscovered: is_desc => "+is_dAuth);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The authentication path opens with MIBAND2_AUTH_1, and authPhase handles the
                    // replies.
                    cAuth_notify.setValue(NConstant.MIBAND2_AUTH_1);
                    gatt.writeCharacteristic(cAuth_notify);
                }
            },3000);
        }
    }


    /**
     * Decodes the little-endian fields of a today reading: steps from bytes 1 and 2, distance from
     * bytes 5 to 8, and calories from bytes 9 to 12. Bytes 0, 3 and 4 are not read.
     */
    private class Today {
        int steps, distance, calorie;

        void decode(byte[] is_data) {
            // Each byte is masked with 0xff before shifting so a negative Java byte does not
            // sign-extend. For example, byte 1 = 0x10 and byte 2 = 0x27 give 0x2710 = 10000 steps.
            steps = (is_data[1]&0xff) | ((is_data[2]&0xff) << 8);
            // The four-byte fields fill all 32 bits, so a top byte of 0x80 or more yields a
            // negative int.
            distance = (is_data[5]&0xff) | ((is_data[6]&0xff) << 8)
                    | (is_data[7]&0xff) << 16 | ((is_data[8]&0xff) << 24) ;
            calorie = (is_data[9]&0xff) | ((is_data[10]&0xff) << 8)
                    | (is_data[11]&0xff) << 16 | ((is_data[12]&0xff) << 24);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        byte[] is_data = characteristic.getValue();
        // state decides what the read means. IDLE, the handshake states and the heart-rate states
        // match no case, so nothing is done.
        switch (state) {
            case BATTERY:
                // Byte 1 of the value is logged as the level, printed as a signed byte.
                nCallback.log("Battery: "+is_data[1],
                        NCallbackType.MIBAND2_BATTERY);
                break;
            case TODAY:
                Today today = new Today();
                today.decode(is_data);
                nCallback.log("Steps   : "+today.steps
                        +"<br>Distance: "+today.distance
                        +"<br>Calorie : "+today.calorie,
                        NCallbackType.MIBAND2_TODAY);
                break;
            case SET_RT_STEPS:
                Today setTodayReal = new Today();
                setTodayReal.decode(is_data);
                // The current step count becomes the baseline; nothing is logged.
                setRT = setTodayReal.steps;
                break;
            case RT_STEPS:
                Today realTime = new Today();
                realTime.decode(is_data);
                // Shows steps since the baseline: with setRT = 10000 and a read of 10042, the log
                // shows Steps: 42.
                nCallback.log(
                        "Steps: "+(realTime.steps-setRT),
                        NCallbackType.MIBAND2_REAL_TIME_STEPS);
                break;

        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        byte[] is_data = characteristic.getValue();
        // The handshake states go to their phase methods, and the heart-rate states log byte 1 as
        // an unsigned value. Notifications arriving under the battery or step states are ignored.
        switch (state) {
            case AUTH:
                authPhase(is_data);
                break;
            case PAIR:
                pairPhase(is_data);
                break;
            case SINGLE_HR:
                // One reading ends the single measurement and frees the other requests.
                isSHR_on=false;
                nCallback.log("Heart Rate: "+(is_data[1]&0xff),
                        NCallbackType.MIBAND2_SINGLE_HEART_RATE);
                break;
            case SINGLE_CHR:
                nCallback.log("Heart Rate: "+(is_data[1]&0xff),
                        NCallbackType.MIBAND2_SINGLE_CONTINUOUS_HEART_RATE);
                // Every notification posts its own timer, so the flag clears 25000 ms after the
                // first one even while later notifications keep arriving.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isSCHR_on=false;
                }
                },25000);

                break;
            case CHR:
                nCallback.log("Heart Rate: "+(is_data[1]&0xff),
                        NCallbackType.MIBAND2_CONTINUOUS_HEART_RATE);
                break;

        }
    }

    // BluetoothGattCallback

}
