/*
 * A task of type 16 that sends the date and time read when run executes, not when the task was
 * built.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import java.util.Date;

class WriteCurrentTimeTask extends BaseTask {

    WriteCurrentTimeTask(Comm comm) {
        this.comm = comm;
        type = 16;
    }

    @Override
    protected void run() {
        comm.writeData(Serializer.serializeCurrentTime(new Date()));
    }

    @Override
    protected int getType() {
        return super.getType();
    }
}
