/*
 * Task of type 0x3000 that sends request 0x3000 with the single payload byte 0x00 through
 * writeData. A serialization IOException is only printed, and nothing is sent.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import java.io.IOException;

class GetLastMeasurementCountTask extends BaseTask {

    GetLastMeasurementCountTask(Comm comm) {
        this.comm = comm;
        this.type = 0x3000;
    }

    /**
     * Execute task
     */
    @Override
    protected void run() {
        try {
            this.comm.writeData(Serializer.serializeByte(0x3000, new byte[] {0x00}));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * get task type
     */
    @Override
    protected int getType() {
        return super.getType();
    }
}
