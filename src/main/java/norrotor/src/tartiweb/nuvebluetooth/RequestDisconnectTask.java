/*
 * Writes tag 1 with a single zero byte through comm and sets the task's type to 1 to match. A
 * failed write is only printed, so no request goes out.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import java.io.IOException;

/**
 * Measure's last request. The answer to it makes Measure disconnect.
 */
class RequestDisconnectTask extends BaseTask {

    RequestDisconnectTask(Comm comm) {
        this.comm = comm;
        type = 1;
    }

    @Override
    protected void run() {
        try {
            comm.writeData(Serializer.serializeByte(1, new byte[]{0x00}));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getType() {
        return super.getType();
    }
}
