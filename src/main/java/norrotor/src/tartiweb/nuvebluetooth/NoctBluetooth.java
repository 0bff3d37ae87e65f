package norrotor.src.tartiweb.nuvebluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;

/**
 * Entry point of the scale classes. The pairable models speak the TNT protocol through Bond and
 * Measure; the others are TARTI_ adapters driven by Baskul. The callback must also be a Context.
 */
public class NoctBluetooth {

    /**
     * The models of LVAdapterBluetoothDevice. A model's DeviceID is its position here plus one.
     */
    private static final DeviceModel[] MODELS = {
            new DeviceModel("BC-401", true, null),
            new DeviceModel("DC-13C", false, null),
            new DeviceModel("DC-360", false, null),
            new DeviceModel("MC-180", false, null),
            new DeviceModel("MC-580", false, null),
            new DeviceModel("MC-780", false, null),
            new DeviceModel("MC-780S", false, null),
            new DeviceModel("MC-780-BLK", false, null),
            new DeviceModel("MC-980", false, null),
            new DeviceModel("RD-545", true, null),
            new DeviceModel("RD-953", true, null),
            new DeviceModel("SC-240", false, null),
            new DeviceModel("SC-330", false, null)
    };

    private NCallback nCallback;
    private Context context;
    private Baskul baskul;

    public NoctBluetooth(NCallback nCallback) {
        this.nCallback = nCallback;
        this.context = (Context) nCallback;
        this.baskul = new Baskul(nCallback);
    }

    /**
     * 0 for a model that is not in the list.
     */
    public static int getModelId(String model) {
        for (int i = 0; i < MODELS.length; i++)
            if (MODELS[i].name.equals(model)) return i + 1;
        return 0;
    }

    private static DeviceModel find(String model) {
        int id = getModelId(model);
        return id == 0 ? null : MODELS[id - 1];
    }

    /**
     * Baskul's command sequence for the model: 99 only weight, 0 MC-, 1 SC-, 360 DC-.
     */
    private static int baskulType(DeviceModel model) {
        if (model.onlyWeight) return 99;
        if (model.name.startsWith("MC-")) return 0;
        if (model.name.startsWith("SC-")) return 1;
        return 360;
    }

    public void pair(String deviceCode) {
        DeviceModel model = find(deviceCode);
        if (model == null) {
            nCallback.toast("No Tanita Device", NDuration.LONG);
        } else if (model.pairable) {
            new Bond(nCallback).run(deviceCode);
        } else {
            baskul.pair(deviceCode);
        }
    }

    /**
     * Measures with the device paired in preferences. All values come as the text ActivityMain
     * sends; birthDate is yyyy-MM-dd.
     */
    public void measure(String tare, String gender, String bodyType, String height, String birthDate) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String mac = preferences.getString("preferences_device_mac_address", null);
        DeviceModel model = find(preferences.getString("preferences_device_code", null));
        if (model == null) {
            nCallback.toast("No Tanita Device", NDuration.LONG);
        } else if (model.pairable) {
            Measure measure = new Measure(nCallback);
            try {
                measure.setUserDataArgs(Double.parseDouble(tare), Integer.parseInt(gender), Integer.parseInt(bodyType),
                        Integer.parseInt(height), birthDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            measure.run(mac);
        } else {
            baskul.setArgs(baskulType(model), mac, tare, gender, bodyType, height, birthDate);
            baskul.measure();
        }
    }
}
