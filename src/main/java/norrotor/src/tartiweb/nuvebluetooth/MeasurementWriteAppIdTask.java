package norrotor.src.tartiweb.nuvebluetooth;

import java.io.IOException;
import java.util.UUID;

/**
 * Bond's last request. It writes the app id under tag 2; the first byte of the answer is the
 * pairing result.
 */
class MeasurementWriteAppIdTask extends BaseTask {

    MeasurementWriteAppIdTask(Comm comm) {
        this.comm = comm;
        type = 2;
    }

    @Override
    protected void run() {
        try {
            comm.writeData(Serializer.serializeMeasurementAppId(UUID.fromString("1A02DC75-5AB6-4D80-9175-C0459CF5DC4A")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getType() {
        return super.getType();
    }
}
