package norrotor.src.tartiweb.nuvebluetooth;

/**
 * Receives what the Bluetooth classes report. Every implementation is also the Context (an
 * activity) that the Bluetooth classes are built with.
 */
public interface NCallback {
    void log(String raw, NCallbackType ncType);

    void toast(String message, NDuration nDuration);

    void refreshSettingsMacAddress(String name);
}
