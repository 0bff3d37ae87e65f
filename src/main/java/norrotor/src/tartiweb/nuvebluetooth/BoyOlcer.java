/*
 * Handles a second kind of device over a UART-style GATT service, apart from Comm. pair() scans
 * for five seconds for devices whose name starts with TARTI_ and lets the user pick one. It stores
 * that device's address under the same preference keys Bond uses, with device code BYLCR. olc()
 * needs that address through setArgs first; it connects, enables notifications on the TX
 * characteristic and writes the text OLC to RX two seconds later. The first notification, decoded
 * as UTF-8, goes to the callback's log before the link is closed.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import android.app.AlertDialog;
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * The instance is itself the GATT callback given to connectGatt, so _gatt and cRX are shared
 * between the scan, discovery and notification callbacks.
 */
class BoyOlcer extends BluetoothGattCallback {
    private final String TAG = "Nuve, " + getClass().getSimpleName();
    private ArrayList<BluetoothDevice> foundDevices;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private Context context;
    private NCallback nCallback;
    private Dialog progressing;
    private BluetoothGatt _gatt;
    private String mac;
    /**
     * Filled during service discovery and written by the runnable posted there two seconds later.
     */
    private BluetoothGattCharacteristic cRX;

    BoyOlcer(NCallback nCallback) {
        // The callback must also be a Context, or this cast throws ClassCastException.
        this.context = (Context) nCallback;
        this.nCallback = nCallback;
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            // With no BluetoothManager the adapter stays null, and isBT then only shows a toast.
            this.bluetoothAdapter = bluetoothManager.getAdapter();
        }
        this.progressing = Noct.getProgressingDialogInstance(this.context);
    }

    /**
     * Returns true only when an adapter exists and is enabled. A disabled adapter opens the system
     * enable request and still returns false, so the caller must be invoked again after the user
     * agrees.
     */
    private boolean isBT() {
        if (this.bluetoothAdapter != null) {
            if (this.bluetoothAdapter.isEnabled()) {
                return true;
            }
            Intent intent_bt = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.context.startActivity(intent_bt);
        } else {
            this.nCallback.toast("No Bluetooth support for this device", NDuration.LONG);
        }
        return false;
    }

    void pair() {
        if (this.isBT()) {
            // A fresh list each call keeps devices found by an earlier scan out of the dialog.
            this.foundDevices = new ArrayList<>();

            this.leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // The filter is on the name, so devices that report no name are skipped.
                    if (device.getName() == null) return;
                    if (device.getName().startsWith("TARTI_")) {
                        // Scan results repeat for the same device; contains keeps each one listed
                        // once.
                        if (!foundDevices.contains(device)) {
                            foundDevices.add(device);
                        }
                    }
                }
            };
            this.bluetoothAdapter.startLeScan(this.leScanCallback);
            this.progressing.show();
            // Runs on the main thread 5000 ms after the scan started; only devices seen in that
            // window can be chosen.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    progressing.hide();
                    if (foundDevices.size() == 0) {
                        nCallback.toast("No device found", NDuration.LONG);
                        return;
                    }
                    CharSequence[] cs_devices = new CharSequence[foundDevices.size()];
                    for (int i = 0; i < cs_devices.length; i++) {
                        // Each label has the form name(address), and label i belongs to
                        // foundDevices entry i, so the clicked index maps straight back to the
                        // device.
                        cs_devices[i] = foundDevices.get(i).getName() + "(" + foundDevices.get(i).getAddress() + ")";
                    }
                    new AlertDialog.Builder(context)
                            .setTitle("Devices")
                            .setCancelable(false)
                            .setItems(cs_devices, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                                    SharedPreferences.Editor editor = settings.edit();
                                    // Stores the fixed code BYLCR with the chosen address, and the
                                    // same code is passed to refreshSettingsMacAddress.
                                    editor.putString("preferences_device_code", "BYLCR");
                                    editor.putString("preferences_device_mac_address", foundDevices.get(which).getAddress());
                                    editor.apply();
                                    dialog.dismiss();
                                    nCallback.toast("Device paired", NDuration.LONG);
                                    nCallback.refreshSettingsMacAddress("BYLCR");
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }, 5000);
        }
    }

    void setArgs(String mac) {
        this.mac = mac;
    }

    void olc() {
        if (this.isBT()) {
            // Scans until a device with the address given to setArgs appears, then stops scanning
            // and connects with this object as the GATT callback. setArgs must be called first;
            // with a null mac nothing matches, and the scan ends after 5000 ms. _gatt stays null
            // until the device is found.
            this._gatt = null;
            this.leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // A nameless device is skipped even when its address matches mac.
                    if (device.getName() == null) return;
                    if (device.getAddress().equals(mac)) {
                        bluetoothAdapter.stopLeScan(leScanCallback);
                        // autoConnect is false, so this is a direct connection attempt; the
                        // callbacks below then run on this object.
                        _gatt = device.connectGatt(context, false, BoyOlcer.this);
                    }
                }
            };
            this.bluetoothAdapter.startLeScan(this.leScanCallback);
            this.progressing.show();
            // Like pair(), the scan stops after 5000 ms; the dialog goes when nothing was found.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    if (_gatt != null) return;
                    progressing.hide();
                    nCallback.toast("No device found", NDuration.LONG);
                }
            }, 5000);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // Only the connected state acts here; a disconnect gets no handling beyond the superclass
        // call.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        BluetoothGattService service = gatt.getService(NConstant.UART_SERVICE);
        // A failed discovery, or a device without the UART service, ends the measurement.
        if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
            gatt.disconnect();
            gatt.close();
            this.progressing.dismiss();
            return;
        }
        BluetoothGattCharacteristic cTX = service.getCharacteristic(NConstant.UART_TX);
        BluetoothGattDescriptor dTX = cTX.getDescriptor(NConstant.DESCRIPTOR);
        this.cRX = service.getCharacteristic(NConstant.UART_RX);
        // Notifications are switched on locally and, through the descriptor write, on the device.
        // The write's return value is only logged.
        gatt.setCharacteristicNotification(cTX, true);
        dTX.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        boolean is_desc = gatt.writeDescriptor(dTX);
        Log.d(TAG, "onServicesDiscovered: is_desc => " + is_desc);
        // The OLC command is sent 2000 ms later whether or not the descriptor write was accepted;
        // no descriptor-write callback is used for timing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                cRX.setValue("OLC".getBytes());
                // Writes through _gatt, the connection opened in olc()'s scan callback, which is
                // the same one passed in as gatt.
                _gatt.writeCharacteristic(cRX);
            }
        }, 2 * 1000);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        String data = "";
        try {
            data = new String(characteristic.getValue(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The BOY_OLCER type tells the callback which flow produced the text.
        this.nCallback.log(data, NCallbackType.BOY_OLCER);
        // Disconnects and closes the client after the first notification, so each olc() call
        // reads exactly one reply. dismiss() is safe off the UI thread.
        this._gatt.disconnect();
        this._gatt.close();
        this.progressing.dismiss();
    }
}
