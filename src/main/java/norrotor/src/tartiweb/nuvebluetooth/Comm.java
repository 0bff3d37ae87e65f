/*
 * Owns one GATT connection to a scale and moves framed messages over it for either Bond or
 * Measure. The isBond and isMeasure flags choose between them and must be set before scan(). A
 * matching scan result calls connect; the first connected event starts service discovery.
 * onServicesDiscovered enables TX notifications and a second later hands control to the handler.
 * Outgoing data passes through writeData, DataWriterTask and writeRaw to RX; incoming
 * notifications go through receivePacket, which rejoins split messages before calling processData.
 * disconnect() closes the link and resets state for the next scan.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import norrotor.src.tartiweb.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class Comm extends BluetoothGattCallback {
    private BluetoothAdapter bluetoothAdapter;
    private Context context;
    private NCallback nCallback;
    private BluetoothGattService _SERVICE;
    private BluetoothGattCharacteristic _TX;
    private BluetoothGattCharacteristic _RX;
    private BluetoothDevice connectedDevice;
    private BluetoothGatt bluetoothGatt;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * Set by connect and cast to Bond or Measure according to the mode flags wherever it is used.
     */
    private BaseHandler handler;
    /**
     * True while the parts of a split message are being collected in receivedPackets.
     */
    private boolean isPacketsReceived;
    private boolean isBond;
    private boolean isMeasure;
    private Dialog progressing;

    /**
     * Counts connected events since the last disconnect; only the first one runs service
     * discovery.
     */
    private int attempt;
    private ArrayList<Network> receivedPackets;

    Comm(NCallback nCallback) {
        this.attempt = 0;
        // The callback must also be a Context, and disconnect later needs it to be an
        // AppCompatActivity.
        this.context = (Context) nCallback;
        this.nCallback = nCallback;
        this.connectedDevice = null;
        this._SERVICE = null;
        this._RX = null;
        this._TX = null;
        this.isPacketsReceived = false;
        this.handler = null;

        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null)
            this.bluetoothAdapter = bluetoothManager.getAdapter();
        this.bluetoothGatt = null;
        this.isBond = false;
        this.isMeasure = false;
        this.progressing = Noct.getProgressingDialogInstance(this.context);
    }

    private void discoverTanitaDevices(final BaseHandler handler, final String mac) {
        this.leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Each scan result is handled on the main thread, so the flag checks and connect
                // run there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Devices with no name, or with the literal name "null", are skipped.
                        if (device.getName() == null || device.getName().equals("null")) {
                            return;
                        }
                        if (isBond) {
                            // Bond mode matches by name only and ignores mac. For a scan started
                            // by Bond.run, handler.comm is this same object, since Bond scans with
                            // its own Comm.
                            if (device.getName().equals("TNT_PAIR")) {
                                ((Bond) handler).comm.connect(device, handler);
                            }
                        } else if (isMeasure) {
                            // Measure mode needs a mac; with a null mac nothing connects and the
                            // scan runs until cancel or disconnect stops it.
                            if (mac != null) {
                                if (device.getAddress().equals(mac)) {
                                    ((Measure) handler).comm.connect(device, handler);
                                }
                            }
                        }
                    }
                });
            }
        };
        this.bluetoothAdapter.startLeScan(this.leScanCallback);
    }

    /**
     * With a handler, the task goes through that handler's scheduleTask so it becomes the
     * handler's lastTask. If neither flag is set, the task is not run.
     */
    void schedule(BaseTask task) {
        if (this.handler != null) {
            if (this.isBond) ((Bond) this.handler).scheduleTask(task);
            else if (this.isMeasure) ((Measure) this.handler).scheduleTask(task);
        } else {
            // Without a handler, the task still runs after 100 ms but is recorded nowhere.
            new Common(task);
        }
    }

    private void receivePacket(byte[] packet, BaseHandler handler) throws IOException {
        byte[] data;

        Network network = Network.decodePacket(packet);

        // A maxIndex above zero marks a message split over several packets.
        if (network.maxIndex > 0) {
            if (!this.isPacketsReceived) {
                this.receivedPackets = new ArrayList<>();
                this.isPacketsReceived = true;
            }
            this.receivedPackets.add(network);
            // For example, with maxIndex 2, every part arrives here and is stored. Only the part
            // whose index equals 2 lets the message go on.
            if (network.index != network.maxIndex) {
                return;
            }
            // Parts are joined in arrival order. Clearing the flag makes the next split message
            // start a new list.
            data = this.resolveData(this.receivedPackets);
            this.isPacketsReceived = false;
        } else {
            data = network.data;
        }
        int type;
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        // The first 16-bit value is the message type, and messages typed below 4 are dropped here.
        // The handler still receives the whole data, type bytes included.
        type = NHelper.readInt16(in);
        if (type < 0x4) {
            return;
        }
        if (this.isBond) {
            ((Bond) handler).processData(data);
        } else if (this.isMeasure) {
            ((Measure) handler).processData(data);
        }
    }

    private byte[] resolveData(ArrayList<Network> list) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < list.size(); i++) {
            out.write(list.get(i).data);
        }
        return out.toByteArray();
    }

    public void writeData(SerializationBuffer buffer) {
        byte[] data = buffer.toBuffer();
        ArrayList<byte[]> packets;
        // Up to 16 bytes fit one packet, so a 16-byte buffer is sent as one and a 17-byte buffer
        // is split.
        if (data.length <= 16) packets = Network.prepareSinglePacket(data);
        else packets = Network.prepareMultiplePackets(data);

        // Writing starts through Common after 100 ms, and DataWriterTask then paces the packets.
        new Common(new DataWriterTask(this, packets));
    }

    void writeRaw(final byte[] data) {
        // A null packet shows a toast, then throws to the caller, which is DataWriterTask's
        // runnable on the main thread.
        if (data == null) {
            this.nCallback.toast("Device communication error", NDuration.LONG);
            throw new IllegalArgumentException("writeRaw: data is null");
        }
        Log.d("Nuve, ", "writeRaw: hex => " + Noct.bytesToHexa(data));
        // A task still pending when the link was closed writes nothing.
        if (this.bluetoothGatt == null) return;
        // _RX is the characteristic found in onServicesDiscovered.
        this._RX.setValue(data);
        this.bluetoothGatt.writeCharacteristic(_RX);
    }

    private void connect(BluetoothDevice device, BaseHandler handler) {
        // Scanning stops first so later scan results trigger no further connects. Only the first
        // device is connected until disconnect() clears connectedDevice, but the handler is
        // replaced on every call.
        this.bluetoothAdapter.stopLeScan(this.leScanCallback);
        this.handler = handler;
        if (this.connectedDevice == null) {
            this.connectedDevice = device;
            this.bluetoothGatt = device.connectGatt(this.context, false, this);
        }
    }

    /**
     * Same rule as BoyOlcer.isBT: true only for an enabled adapter. A disabled one opens the
     * enable request and returns false.
     */
    private boolean state() {
        if (this.bluetoothAdapter != null) {
            if (this.bluetoothAdapter.isEnabled()) {
                return true;
            } else {
                Intent intent_bt = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                this.context.startActivity(intent_bt);
                return false;
            }
        } else {
            this.nCallback.toast("No Bluetooth support on device", NDuration.LONG);
        }
        return false;
    }

    /**
     * When Bluetooth is not ready nothing is shown or scanned. mac matters only in measure mode.
     */
    void scan(BaseHandler handler, final String mac) {
        if (this.state()) {
            this.progressing.show();
            // The cancel button is shown in both modes. Pressing it hides the dialog and
            // disconnects.
            if (this.isMeasure || this.isBond) {
                Button cancel_button = this.progressing.findViewById(R.id.btnCancel_dialog_progressing);
                cancel_button.setVisibility(View.VISIBLE);
                cancel_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressing.hide();
                        disconnect();
                    }
                });
            }
            // The scan keeps running until connect, disconnect or the cancel button stops it.
            this.discoverTanitaDevices(handler, mac);
        }
    }

    public void disconnect() {
        // Resetting attempt and connectedDevice lets the next scan connect and run service
        // discovery again; a scan still looking for the device stops.
        this.attempt = 0;
        this.connectedDevice = null;
        this.bluetoothAdapter.stopLeScan(this.leScanCallback);
        if (this.bluetoothGatt != null) {
            this.bluetoothGatt.disconnect();
            this.bluetoothGatt.close();
            this.bluetoothGatt = null;
        }
        if (this.progressing.isShowing()) {
            ((AppCompatActivity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressing.hide();
                }
            });
        }
    }

    void setIsBond(boolean is) {
        this.isBond = is;
    }

    void setIsMeasure(boolean is) {
        this.isMeasure = is;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A repeated connected event on the same link, without a disconnect between, raises
            // attempt past 1 and skips discovery.
            attempt += 1;
            if (attempt == 1) gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Any disconnect, local or from the device, goes through disconnect() so the next scan
            // starts clean.
            this.disconnect();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Discovery results after the first connected event of a link are ignored.
        if (this.attempt != 1) return;
        // A failed discovery leaves no service to talk to, so the link is closed.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            this.disconnect();
            return;
        }
        this._SERVICE = gatt.getService(NConstant.TNT_SERVICE);
        this._RX = this._SERVICE.getCharacteristic(NConstant.TNT_RX);
        this._TX = this._SERVICE.getCharacteristic(NConstant.TNT_TX);
        BluetoothGattDescriptor d = this._TX.getDescriptor(NConstant.DESCRIPTOR);
        gatt.setCharacteristicNotification(this._TX, true);
        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // If the descriptor write is not accepted, neither flow is started and the link stays open
        // until cancel or disconnect.
        boolean is_written = gatt.writeDescriptor(d);
        if (is_written) {
            // After 1000 ms, bond mode starts pairing and measure mode starts reading, both with
            // the connected device.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isBond) {
                        ((Bond) handler).startPairing(connectedDevice);
                    } else if (isMeasure) {
                        ((Measure) handler).getMeasurements(connectedDevice);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        try {
            // Notifications are routed to the handler set by connect.
            this.receivePacket(characteristic.getValue(), this.handler);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
