package norrotor.src.tartiweb.nuvebluetooth;

/**
 * Tells NCallback.log which device, and which kind of reading, the raw text comes from.
 */
public enum NCallbackType {
    BASKUL,
    TNT,
    BOY_OLCER,
    MIBAND2_BATTERY,
    MIBAND2_TODAY,
    MIBAND2_REAL_TIME_STEPS,
    MIBAND2_SINGLE_HEART_RATE,
    MIBAND2_SINGLE_CONTINUOUS_HEART_RATE,
    MIBAND2_CONTINUOUS_HEART_RATE
}
