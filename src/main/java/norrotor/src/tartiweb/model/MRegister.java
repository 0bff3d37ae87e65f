/*
 * Registration form fields that toJSON copies into a JSONObject, one key per field.
 */
package norrotor.src.tartiweb.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MRegister {

    public String name;
    public String surname;
    public String username;
    public String password;
    public int professionId;
    public int districtId;
    public int cityId;
    public String phoneNumber;
    public String birthday = "";
    public int gender;
    public int height;
    public int eventId;
    public int agreement_check;
    public int bodyType = 0;

    /**
     * String fields left null are left out, because JSONObject.put removes a key when given a null
     * value; birthday defaults to an empty string, so it is always present.
     */
    public JSONObject toJSON() {

        JSONObject o = new JSONObject();

        try {

            o.put("name", name);
            o.put("surname", surname);
            o.put("username", username);
            o.put("password", password);
            o.put("eventId", eventId);
            o.put("professionId", professionId);
            o.put("districtId", districtId);
            o.put("cityId", cityId);
            o.put("phoneNumber", phoneNumber);
            o.put("birthday", birthday);
            o.put("gender", gender);
            // The key uses a hyphen, unlike the field name.
            o.put("agreement-check", agreement_check);
            o.put("height",height);
            o.put("bodyType", bodyType);

        } catch (JSONException e) {
            // On a JSONException the keys put so far stay and the partial object is still
            // returned.
            e.printStackTrace();
        }

        return o;
    }
}
