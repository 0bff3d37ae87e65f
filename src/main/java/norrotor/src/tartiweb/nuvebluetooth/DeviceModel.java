/*
 * Holds a device model's name and two flags; a null onlyWeight leaves that flag at false.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import android.support.annotation.Nullable;

class DeviceModel {
    String name;
    boolean pairable;
    boolean onlyWeight;

    DeviceModel(String name, boolean pairable, @Nullable Boolean onlyWeight) {
        this.name = name;
        this.pairable = pairable;
        if (onlyWeight != null) {
            this.onlyWeight = onlyWeight;
        }
    }
}
