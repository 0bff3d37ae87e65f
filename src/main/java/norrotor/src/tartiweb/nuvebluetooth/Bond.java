/*
 * Drives the pairing exchange with a scale. run() puts the Comm into bond mode and scans. Once
 * Comm has connected, it calls startPairing, which queues the first write. Each later reply
 * reaches processData, which picks the next task from the type of the task sent last, so the steps
 * form a fixed chain. The chain ends in a result that is stored in default shared preferences, and
 * the link is then closed.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class Bond extends BaseHandler {
    private final String TAG = "Nuve, " + this.getClass().getSimpleName();
    private Context context;
    private NCallback nCallback;
    Comm comm;
    private BaseTask lastTask;
    private String deviceCode;
    private Scale scale;
    private BluetoothDevice device;

    Bond(NCallback callback) {
        // The callback must also be a Context, or this cast throws ClassCastException; the Context
        // is used for shared preferences.
        this.context = (Context) callback;
        this.nCallback = callback;
        this.comm = new Comm(callback);
    }

    void scheduleTask(BaseTask task) {
        // lastTask is set before the task runs 100 ms later, so the reply it provokes is
        // dispatched by this task's type in processData.
        this.lastTask = task;
        new Common(task);
    }

    void startPairing(BluetoothDevice device) {
        this.device = device;
        this.comm.schedule(new WriteCurrentTimeTask(comm));
    }

    void processData(byte[] data) throws IOException {
        Parsable parsable = Parsable.parsable(data);
        int type = parsable.type;
        // Once any task was scheduled, the packet's own type is ignored. For example, after
        // GetUserInformationTask (type 0x1000) any reply takes the 0x1000 branch and schedules
        // WriteUserTask.
        if (this.lastTask != null) {
            type = this.lastTask.getType();
        }
        Log.d(TAG, "processData: type => " + type);
        switch (type) {
            case 0x10:
                this.scheduleTask(new AmOrBcmTask(this.comm));
                break;

            case 0x20: // <- Scale
                // scale comes from this step's reply; WriteUserTask and the result branch below
                // both rely on it having been set here first.
                this.scale = new Scale(parsable.data);
                this.scheduleTask(new GetUserInformationTask(this.comm));
                break;

            case 0x1000: // <- user information
                this.scheduleTask(new WriteUserTask(this.comm, this.scale));
                break;

            case 0x1002:
                this.scheduleTask(new MeasurementWriteAppIdTask(this.comm));
                break;
            case 2: // <- pairing result, first byte is the error code
                ByteArrayInputStream in = new ByteArrayInputStream(parsable.data);
                // read() yields -1 for an empty payload, which takes the error branch.
                int errorCode = in.read();
                Result result = new Result();
                if (errorCode == 0) {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
                    SharedPreferences.Editor editor = settings.edit();
                    // These are the same keys BoyOlcer.pair writes, so the last successful pairing
                    // of either kind is the one stored.
                    editor.putString("preferences_device_code", this.deviceCode);
                    editor.putString("preferences_device_mac_address", this.device.getAddress());
                    editor.apply();
                    result.address = device.getAddress();
                    result.status = "bonded";
                    result.scale = this.scale.toString();
                    nCallback.toast("Device is paired", NDuration.LONG);
                    nCallback.refreshSettingsMacAddress(deviceCode);
                } else {
                    result.address = device.getAddress();
                    result.status = "error, errorCode = " + errorCode;
                    result.scale = this.scale.toString();
                }
                // Result is only logged, and the link is closed whatever the error code.
                Log.d(TAG, "processData: result => " + result.toString());
                this.comm.disconnect();

                break;
        }
    }

    void run(String deviceCode) {
        this.deviceCode = deviceCode;
        this.comm.setIsBond(true);
        this.comm.setIsMeasure(false);
        this.comm.scan(this, null);
    }

    private class Result {
        String address;
        String status;
        String scale;

        @Override
        public String toString() {
            String text = "";
            text += "\n";
            text += String.format("address    : %s\n", this.address);
            text += String.format("status     : %s\n", this.status);
            text += String.format("scale      { %s\n}", this.scale);
            return text;
        }
    }
}
