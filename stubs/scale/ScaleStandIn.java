// Stand-in for a body-composition scale, a Bluetooth LE device these machines lack. It plays the
// scale's side of the radio link through Robolectric's Bluetooth shadows: it advertises, accepts a
// GATT connection, hears each write and answers with notifications from its own "radio" thread.
// UartScale and TntScale speak the two protocols; this base holds the link and the body maths.
package scale;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

public abstract class ScaleStandIn implements AutoCloseable {
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Radio latency of every callback, and the least time between two notifications. */
    private static final long LATENCY_MS = 20, GAP_MS = 50;

    public final BluetoothDevice device;
    /** What the scale heard, in order, as the protocol reads it. */
    public final List<String> heard = new CopyOnWriteArrayList<>();
    /** The last reading sent, by UART code; the TNT scale encodes the same values. */
    public volatile Map<String, Double> lastReading;
    protected final double weightKg;

    private final String address;
    private final UUID serviceId, rxId, txId;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "scale radio");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Link link;
    private volatile boolean silent;
    private long nextNotifyAt;

    /** The scale is switched on, with weightKg on it once it weighs, and advertises until connected. */
    protected ScaleStandIn(String name, String address, double weightKg, UUID service, UUID rx, UUID tx) {
        this.address = address;
        this.weightKg = weightKg;
        serviceId = service;
        rxId = rx;
        txId = tx;
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        // Scan results reach apps on the main thread, as Android delivers them.
        radio.scheduleWithFixedDelay(() -> {
            if (link == null) main.post(this::advertise);
        }, 0, 150, MILLISECONDS);
    }

    /** A command the app wrote, whole (UART) or one packet (TNT); runs on the radio thread. */
    protected abstract void received(byte[] value);

    /** A new connection: the scale forgets what the last one set. */
    protected abstract void reset();

    /** A silent scale hears writes but answers none. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** The scale drops the connection by itself (switched off and on again), and advertises again. */
    public void dropConnection() {
        Link l = link;
        if (l != null) radio.execute(() -> shadowOf(l.gatt).notifyDisconnection(address));
    }

    public boolean isConnected() {
        return link != null;
    }

    @Override
    public void close() {
        radio.shutdownNow();
    }

    /** Sends value on TX after the earlier notifications, at least waitMs from now. */
    protected synchronized void transmit(long waitMs, byte[] value) {
        Link l = link;
        if (l == null) return;
        long now = System.nanoTime() / 1_000_000;
        nextNotifyAt = Math.max(now + LATENCY_MS + waitMs, nextNotifyAt + GAP_MS);
        radio.schedule(() -> l.deliver(value), nextNotifyAt - now, MILLISECONDS);
    }

    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback c : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
            c.onLeScan(device, -60, new byte[0]);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) return;
        for (ScanCallback c : new ArrayList<>(shadowOf(scanner).getScanCallbacks()))
            c.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos()));
    }

    /** Called inside the app's connectGatt: offers the service and stands in front of its callback. */
    private void connected(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(serviceId, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(rxId,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(txId,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        Link l = new Link(gatt, shadow.getGattCallback(), tx);
        shadow.setGattCallback(l);
        radio.execute(this::reset);
        link = l;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        radio.schedule(() -> shadow.notifyConnection(address), LATENCY_MS, MILLISECONDS);
    }

    /**
     * One connection. The shadow calls it at once from the app's own calls; it passes each event on
     * later from the radio thread, and nothing once the app has closed the gatt, as Android does.
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic tx;
        volatile boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic tx) {
            this.gatt = gatt;
            this.app = app;
            this.tx = tx;
        }

        void later(Runnable event) {
            try {
                radio.schedule(() -> {
                    if (!shadowOf(gatt).isClosed()) event.run();
                }, LATENCY_MS, MILLISECONDS);
            } catch (RejectedExecutionException switchedOff) {
                // A scale switched off hears nothing: an app thread that outlives its test, such as
                // Baskul's closing sequence, reaches no one, as on a phone.
            }
        }

        void deliver(byte[] value) {
            if (shadowOf(gatt).isClosed() || !notifying) return;
            tx.setValue(value);
            app.onCharacteristicChanged(gatt, tx);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothProfile.STATE_DISCONNECTED && link == this) {
                link = null;
                ShadowBluetoothManager.reset(); // the phone's list of connected devices
            }
            later(() -> app.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getUuid().equals(CCC) && d.getCharacteristic() == tx)
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            later(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            later(() -> {
                app.onCharacteristicWrite(g, c, status);
                if (!silent && link == this) received(value);
            });
        }
    }

    /**
     * The body composition the scale works out, by UART code, rounded as it sends them: BMI, fat by
     * the Deurenberg formula (a fifth less for an athlete), fat-free mass, bone 5 % of it, muscle the
     * rest, water 73 % of it, BMR by Mifflin-St Jeor; a segmental scale also splits fat and
     * fat-free mass over right leg R, left leg L, right arm r, left arm l and trunk T.
     */
    protected static Map<String, Double> body(double kg, double heightCm, int age, boolean male,
                                              boolean athlete, boolean segmental) {
        Map<String, Double> b = new LinkedHashMap<>();
        double bmi = kg / Math.pow(heightCm / 100, 2);
        double fatRate = Math.min(60, Math.max(3, (1.2 * bmi + 0.23 * age - 10.8 * (male ? 1 : 0) - 5.4) * (athlete ? 0.8 : 1)));
        double fat = kg * fatRate / 100, ffm = kg - fat;
        b.put("Wk", kg);
        b.put("FW", r1(fatRate));
        b.put("fW", r1(fat));
        b.put("MW", r1(ffm));
        b.put("mW", r1(ffm * 0.95));
        b.put("wW", r1(ffm * 0.73));
        b.put("bW", r1(ffm * 0.05));
        b.put("MI", r1(bmi));
        b.put("rB", (double) Math.round(10 * kg + 6.25 * heightCm - 5 * age + (male ? 5 : -161)));
        b.put("IF", (double) Math.max(1, Math.round(bmi - 13)));
        if (segmental) {
            String[] parts = {"R", "L", "r", "l", "T"};
            double[] fatShare = {0.2, 0.2, 0.065, 0.065, 0.47}, ffmShare = {0.18, 0.18, 0.055, 0.055, 0.53};
            for (int i = 0; i < parts.length; i++) {
                double f = fat * fatShare[i], m = ffm * ffmShare[i];
                b.put("F" + parts[i], r1(100 * f / (f + m)));
                b.put("f" + parts[i], r1(f));
                b.put("M" + parts[i], r1(m));
                b.put("m" + parts[i], r1(m * 0.95));
            }
        }
        return b;
    }

    protected static double r1(double x) {
        return Math.round(x * 10) / 10.0;
    }
}
