package norrotor.src.tartiweb.nuvebluetooth;

import java.util.Arrays;

/**
 * The scale's answer to AmOrBcmTask: a kind byte (1 activity monitor, 2 body composition
 * monitor, anything else unknown) followed by the model name.
 */
class Scale {
    private int kind;
    private String model;

    Scale(byte[] payload) {
        kind = payload.length > 0 ? payload[0] & 0xFF : 0;
        model = payload.length > 1 ? new String(Arrays.copyOfRange(payload, 1, payload.length)) : "";
    }

    boolean isKnown() {
        return kind == 1 || kind == 2;
    }

    @Override
    public String toString() {
        String type = kind == 1 ? "AM" : kind == 2 ? "BCM" : "unknown";
        return "\ntype       : " + type + "\nmodel      : " + model;
    }
}
