/*
 * Chooses a short or long display time for NCallback.toast.
 */
package norrotor.src.tartiweb.nuvebluetooth;

public enum NDuration {
    SHORT,
    LONG
}
