/*
 * Sends debug text to the Android log under one fixed tag.
 */
package norrotor.src.tartiweb.helper;

import android.util.Log;

public class FHelper {

    public static void debug(String s) {
        Log.d("FNUVE", String.valueOf(s));
    }
}
