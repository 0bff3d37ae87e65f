/*
 * Member profile fields are filled in by the caller, and saveDatas writes them into
 * SharedPreferences under fixed client_ keys and marks the member as logged in.
 */
package norrotor.src.tartiweb.model;

import android.content.SharedPreferences;

public class MMember {

    public int id;
    public String name;
    public String surname;
    public int identityNumber = 0;
    public String phone;
    public String email = "";
    public double height = 0.0;
    public String birthDate;
    public int gender;
    public int bodyType = -1;

    public void saveDatas(String password, SharedPreferences sp) {

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("client_id", id);
        // Name and surname are joined by a space into one key, and a null part is written as the
        // text null.
        editor.putString("client_name", name + " " + surname);
        editor.putFloat("client_height", (float) height);
        editor.putString("client_birth_date", birthDate);
        editor.putInt("client_gender", gender);
        editor.putString("client_phone", phone);
        editor.putString("client_email", email);
        editor.putInt("client_body_type", bodyType);
        // The password is only sent to log in and is never kept on the phone; a copy kept before is removed.
        editor.remove("client_password");
        editor.putBoolean("client_logged_in", true);
        // Every save resets the stored tare to zero.
        editor.putFloat("client_tare", 0);
        // apply writes to disk in the background and reports no failure.
        editor.apply();
    }
}
