package norrotor.src.tartiweb.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.ProgressBar;

import norrotor.src.tartiweb.model.MMeasurement;
import norrotor.src.tartiweb.nuvebluetooth.NoctBluetooth;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: dialogs, network and input checks, date forms and the mapping of
 * scale readings onto the Measurement table.
 */
public class F {

    /**
     * Models whose readings carry the segment codes (FR, fR, ... mT).
     */
    private static final List<String> SEGMENTAL_MODELS = Arrays.asList("MC-780", "MC-780S", "MC-780-BLK", "MC-980", "RD-545", "BC-418");

    /**
     * Scale reading codes and the Measurement columns they fill.
     */
    private static final Map<String, String> CODES = new HashMap<>();

    static {
        String[] pairs = {
                "Wk", "Weight", "FW", "FatRate", "fW", "FatMass", "MW", "FFM", "mW", "MuscleMass",
                "wW", "TotalBodyWater", "bW", "BoneMass", "MI", "BMI", "rB", "BMRB", "IF", "VisceralFatRate",
                "AG", "Age", "Hm", "Height", "GE", "Gender", "Bt", "BodyType",
                "FR", "RightLegFatRate", "fR", "RightLegFatMass", "MR", "RightLegFFM", "mR", "RightLegMuscle",
                "FL", "LeftLegFatRate", "fL", "LeftLegFatMass", "ML", "LeftLegFFM", "mL", "LeftLegMuscle",
                "Fr", "RightArmFatRate", "fr", "RightArmFatMass", "Mr", "RightArmFFM", "mr", "RightArmMuscle",
                "Fl", "LeftArmFatRate", "fl", "LeftArmFatMass", "Ml", "LeftArmFFM", "ml", "LeftArmMuscleMass",
                "FT", "TrunkFatRate", "fT", "TrunkFatMass", "MT", "TrunkFFM", "mT", "TrunkMuscleMass"};
        for (int i = 0; i < pairs.length; i += 2) CODES.put(pairs[i], pairs[i + 1]);
    }

    /**
     * A progress dialog that the user cannot cancel.
     */
    public static Dialog getDialogInstance(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * A dialog without title showing the given layout, closed only by its own buttons.
     */
    public static Dialog getDialogInstanceOf(int layout, Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        return dialog;
    }

    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * "dd-MM-yyyy" to "yyyy-MM-dd".
     */
    public static String date_TR_to_EN(String date) throws ParseException {
        return convert(date, "dd-MM-yyyy", "yyyy-MM-dd");
    }

    /**
     * "yyyy-MM-dd" to "dd-MM-yyyy".
     */
    public static String date_EN_to_TR(String date) throws ParseException {
        return convert(date, "yyyy-MM-dd", "dd-MM-yyyy");
    }

    private static String convert(String date, String from, String to) throws ParseException {
        SimpleDateFormat input = new SimpleDateFormat(from, Locale.US);
        input.setLenient(false);
        return new SimpleDateFormat(to, Locale.US).format(input.parse(date));
    }

    /**
     * NumberPicker has no public setter for its divider, so the drawable field is replaced. Where
     * the field cannot be reached the picker keeps its own divider.
     */
    public static void setNPDividerColor(NumberPicker picker, int color) {
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(color));
            picker.invalidate();
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The DeviceID stored with a reading of the model; 0 for an unknown model.
     */
    public static int getModelId(String model) {
        return NoctBluetooth.getModelId(model);
    }

    public static boolean isSegmental(String model) {
        return SEGMENTAL_MODELS.contains(model);
    }

    /**
     * The age at which the Mifflin-St Jeor formula for the reading's weight, height and gender
     * gives its BMRB: BMR = 10 kg + 6.25 cm - 5 age + (5 for men, -161 for women). Gender 0 and 2
     * are women, as in the profile.
     */
    public static int getMetabolicAge(MMeasurement measurement) {
        if (measurement.BMRB <= 0 || measurement.Weight <= 0 || measurement.Height <= 0) return 0;
        int s = (measurement.Gender == 0 || measurement.Gender == 2) ? -161 : 5;
        double age = (10 * measurement.Weight + 6.25 * measurement.Height + s - measurement.BMRB) / 5;
        return (int) Math.max(0, Math.round(age));
    }

    /**
     * Renames a reading's codes to Measurement columns and drops the codes the table has no
     * column for. The values are kept as they came.
     */
    public static JSONObject mapCodesToProperty(JSONObject codes) {
        JSONObject mapped = new JSONObject();
        Iterator<String> keys = codes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!CODES.containsKey(key)) continue;
            try {
                mapped.put(CODES.get(key), codes.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mapped;
    }
}
