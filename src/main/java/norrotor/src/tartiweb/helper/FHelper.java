package norrotor.src.tartiweb.helper;

import android.util.Log;

import org.json.JSONObject;

public class FHelper {

    public static void debug(String s) {
        Log.d("FNUVE", String.valueOf(s));
    }

    public static JSONObject mapBaskulDatas(JSONObject datas) {
        return F.mapCodesToProperty(datas);
    }
}
