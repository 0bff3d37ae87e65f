/*
 * A task of type 3 that sends the fixed app-id UUID through comm.writeData. If building the
 * payload throws IOException, the stack trace is printed and nothing is written.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import java.io.IOException;
import java.util.UUID;

class WriteAppIdTask extends BaseTask {

    WriteAppIdTask(Comm comm) {
        this.comm = comm;
        type = 3;
    }

    @Override
    protected void run() {
        try {
            comm.writeData(Serializer.serializeAppId(UUID.fromString("1A02DC75-5AB6-4D80-9175-C0459CF5DC4A")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getType() {
        return super.getType();
    }
}
