/*
 * Runs one measurement exchange with a device as a chain of tasks over Comm. run() starts a scan
 * in measure mode, and getMeasurements queues the first write. Each reply passed to processData
 * then selects and schedules the next task, until a measurement is logged and a disconnect is
 * requested. The user profile starts from the defaults in getUserData and is overwritten by
 * setUserDataArgs.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class Measure extends BaseHandler {
    private final String TAG = "Nuve, "+getClass().getSimpleName();
    private Context context;
    private NCallback nCallback;

    private BluetoothDevice device;
    private Scale scale;
    private BaseTask lastTask;
    public Comm comm;
    private User userData;

    Measure(NCallback nCallback){
        this.context= (Context) nCallback;
        this.nCallback = nCallback;
        this.device = null;
        this.scale = null;
        this.lastTask = null;

        userData = getUserData();
        comm = new Comm(nCallback);
    }

    /**
     * Remembers the task so processData routes the next reply by its type, then hands the task to
     * Common.
     */
    void scheduleTask(BaseTask baseTask){
        lastTask = baseTask;
        new Common(baseTask);
    }

    void getMeasurements(BluetoothDevice device) {
        this.device=device;
        comm.schedule(new WriteAppIdTask(comm));
    }

    void processData(byte[] data) throws IOException {

        Parsable p = Parsable.parsable(data);

        int type = p.type;
        // Once any task has been scheduled here, its type replaces the parsed reply type. The
        // first reply after getMeasurements is routed by p.type, because that write bypasses
        // scheduleTask. For example, after MeasureTask (type 0x2010 = 8208) the next reply leads
        // to GetLastMeasurementCountTask.
        if (lastTask != null) {
            type = lastTask.getType();
        }
        switch (type) {
            case 32:
                scale = new Scale(p.data);
                scheduleTask(new GetUserInformationTask(comm));
                break;
            case 3:
                scheduleTask(new WriteCurrentTimeTask(comm));
                break;
            case 4098:
                scheduleTask(new MeasureTask(comm));
                nCallback.toast("Get on device", NDuration.SHORT);
                break;
            case 12288:
                scheduleTask(new GetMeasurementTask(comm));
                break;
            case 16:
                scheduleTask(new AmOrBcmTask(comm));
                break;
            case 8208:
                scheduleTask(new GetLastMeasurementCountTask(comm));
                break;
            case 4096:
                scheduleTask(new WriteParametricUserTask(comm, scale, userData));
                break;
            // The measurement is logged, then a disconnect request is queued; a reply of type 1
            // closes the link.
            case 12304:
                Measurement m = new Measurement(p.data);
                nCallback.log(m.toFString(), NCallbackType.TNT);
                scheduleTask(new RequestDisconnectTask(comm));
                break;
            case 1:
                comm.disconnect();
                break;
        }
    }

    void run(String address){
        comm.setIsMeasure(true);
        comm.setIsBond(false);
        comm.scan(this, address);
    }

    void setUserDataArgs(double tare, int gender, int figure, int height, String date) throws ParseException {
        userData.tare = tare;
        userData.gender = gender;
        userData.figure = figure;
        userData.height = height;
        // A figure of 1 forces activity level 2; otherwise the previous level stays.
        if (userData.figure == 1) {
            userData.activityLevel = 2;
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        // The date must match yyyy-MM-dd or parse throws ParseException, by which point tare,
        // gender, figure and height have already been changed.
        Date birthDate = fmt.parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(birthDate);
        userData.birthDate = cal;
        userData.name = "tarti";
    }

    private User getUserData() {
        Calendar cal = Calendar.getInstance();
        cal.set(1900, 0, 3, 0, 0, 0);
        User user = new User();
        userData = user;
        user.name = "Name";
        user.birthDate = cal;
        user.gender = 0;
        user.figure = 0;
        user.height = 175;
        user.activityLevel = 1;
        user.tare = 0.0;
        user.unit = 1;
        user.area = 0;
        return user;
    }

    public void disconnect(){
        comm.disconnect();
    }

}
