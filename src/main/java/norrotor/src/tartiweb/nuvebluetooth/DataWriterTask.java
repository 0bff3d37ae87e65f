/*
 * Sends a list of packets one per step: each run waits 100 ms, writes the next packet and requeues
 * itself through Common while packets remain. Three packets leave about 200, 400 and 600 ms after
 * writeData.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

class DataWriterTask extends BaseTask {
    private int currentPacket;
    private ArrayList<byte[]> packets;

    DataWriterTask(Comm comm, ArrayList<byte[]> packets) {
        this.comm = comm;
        this.packets = packets;
        this.currentPacket = 0;
    }

    /**
     * Execute task
     */
    @Override
    protected void run() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] packet = packets.get(currentPacket);
                currentPacket += 1;
                comm.writeRaw(packet);
                if (currentPacket >= packets.size()) return;
                new Common(DataWriterTask.this);
            }
        }, 100);
    }
}
