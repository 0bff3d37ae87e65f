/*
 * A task of type 4098 that writes a fixed sample profile at index 0. A new User is built on every
 * run, and the stored scale decides whether the extra name field is included.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import java.io.IOException;
import java.util.Calendar;

class WriteUserTask extends BaseTask {

    private Scale scale;

    WriteUserTask(Comm comm, Scale scale) {
        this.comm = comm;
        type = 4098;
        this.scale = scale;
    }

    @Override
    protected void run() {
        User user = new User();

        user.name = "Name";
        Calendar cal = Calendar.getInstance();
        // Only year, month and day are set; the time of day stays that of the getInstance call.
        cal.set(1900, Calendar.JANUARY, 3);
        user.birthDate = cal;
        user.gender = 0;
        user.figure = 0;
        // User.serialize scales height to tenths, so this is sent as 1750.
        user.height = 175;
        user.activityLevel = 1;
        user.tare = 0.0d;
        user.unit = 1;
        user.area = 0;
        try {
            comm.writeData(Serializer.serializeUser(0, scale, user));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getType() {
        return super.getType();
    }
}
