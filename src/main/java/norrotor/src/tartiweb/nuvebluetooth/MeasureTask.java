/*
 * A task of type 0x2010 that writes a one-byte zero payload, serialized under the same type,
 * through Comm. A failed write is only printed, and Measure uses the type to choose the next task.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import java.io.IOException;

class MeasureTask extends BaseTask {

    MeasureTask(Comm comm){
        this.comm = comm;
        this.type = 0x2010;
    }

    @Override
    protected void run(){
        byte[] payload = new byte[]{0x00};
        try {
            comm.writeData(Serializer.serializeByte(0x2010, payload));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getType() {
        return super.getType();
    }
}
