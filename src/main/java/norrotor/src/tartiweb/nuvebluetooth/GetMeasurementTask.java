/*
 * Task of type 0x3010 that sends request 0x3010 with payload byte 0x01. A serialization
 * IOException is only printed, and nothing is sent.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import java.io.IOException;

class GetMeasurementTask extends BaseTask {

    GetMeasurementTask(Comm comm) {
        this.comm = comm;
        this.type = 0x3010;
    }

    /**
     * Execute task
     */
    @Override
    protected void run() {
        try {
            this.comm.writeData(Serializer.serializeByte(0x3010, new byte[] {0x01}));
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
