/*
 * Each public call builds a JSON body or a path, passes it to request, and parses the answer text
 * into a JSONObject or JSONArray. It then maps that answer onto model objects: by hand for
 * members, through apiTartiList for id and name lists, and through reflective fill for measurement
 * summaries. The one piece of state between calls is token. Once setToken has stored it, every
 * later request from the same object carries it as a Bearer header. Any JSON key a call reads and
 * the answer lacks throws JSONException back to the caller.
 */
package norrotor.src.tartiweb.trait;

import norrotor.src.tartiweb.model.MApiTarti;
import norrotor.src.tartiweb.model.MMeasurement;
import norrotor.src.tartiweb.model.MMember;
import norrotor.src.tartiweb.model.MRegister;
import norrotor.src.tartiweb.model.MSummaryMeasurement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the web API. Every call is a JSON request over HTTP that runs on a worker thread
 * while the caller waits for its answer, so a failed request reaches the caller as an
 * ExecutionException.
 */
public class TartiWebTrait {

    /**
     * The API's base address, the one setting of this client. It points at this machine unless
     * changed.
     */
    public static String baseUrl = "http://localhost:8080/api/";

    /**
     * The pool is static, so it is shared by every instance. Each caller blocks on its own
     * request, so the pool never holds more running requests than there are waiting callers.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Sent with the measurement calls once setToken has run.
     */
    private String token;

    /**
     * The token request itself carries any token already stored. Calling this again replaces the
     * old token for all later calls.
     */
    public void setToken() throws ExecutionException, InterruptedException, JSONException {
        JSONObject body = new JSONObject();
        body.put("client", "tartiweb-android");
        token = new JSONObject(request("POST", "token", body)).getString("access_token");
    }

    public MMember login(String email, String password) throws ExecutionException, InterruptedException, JSONException {
        JSONObject body = new JSONObject();
        body.put("username", email);
        body.put("password", password);
        JSONObject answer = new JSONObject(request("POST", "members/login", body));
        // A false status returns null rather than throwing. Every other member key must then be
        // present, or getString and getInt throw.
        if (!answer.getBoolean("status")) return null;
        JSONObject o = answer.getJSONObject("member");
        MMember member = new MMember();
        member.id = o.getInt("id");
        member.name = o.getString("name");
        member.surname = o.getString("surname");
        member.phone = o.getString("phone");
        member.email = o.getString("email");
        member.height = o.getDouble("height");
        member.birthDate = o.getString("birthDate");
        member.gender = o.getInt("gender");
        member.bodyType = o.getInt("bodyType");
        return member;
    }

    /**
     * Answers "status" and, when it is false, the server's "message".
     */
    public JSONObject register(MRegister register) throws JSONException, ExecutionException, InterruptedException {
        // The server's answer comes back unparsed beyond JSON, so the caller reads status and
        // message itself.
        return new JSONObject(request("POST", "members/register", register.toJSON()));
    }

    public boolean recoverPassword(String email) throws InterruptedException, ExecutionException, JSONException {
        JSONObject body = new JSONObject();
        body.put("email", email);
        return new JSONObject(request("POST", "members/recover", body)).getBoolean("status");
    }

    public ArrayList<MApiTarti> getAllCities() throws JSONException, ExecutionException, InterruptedException {
        return apiTartiList("cities");
    }

    public ArrayList<MApiTarti> getAllProfessions() throws JSONException, ExecutionException, InterruptedException {
        return apiTartiList("professions");
    }

    /**
     * cityId goes into the path as a decimal number, for example 34 gives cities/34/districts.
     */
    public ArrayList<MApiTarti> getCityDistricts(int cityId) throws JSONException, ExecutionException, InterruptedException {
        return apiTartiList("cities/" + cityId + "/districts");
    }

    /**
     * The server's id for the saved reading.
     */
    public int saveMeasurementResult(SaveMeasurementRequest request) throws InterruptedException, ExecutionException, JSONException {
        return new JSONObject(request("POST", "measurements", request.toJSON())).getInt("id");
    }

    public ArrayList<MSummaryMeasurement> getAllMeasurements(String email) throws JSONException, ExecutionException, NoSuchFieldException, InterruptedException, IllegalAccessException {
        JSONArray array = new JSONArray(request("GET", "measurements?email=" + encode(email), null));
        ArrayList<MSummaryMeasurement> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            MSummaryMeasurement summary = new MSummaryMeasurement();
            // Any key without a matching public field throws NoSuchFieldException and aborts the
            // whole list, not just that element.
            fill(summary, array.getJSONObject(i));
            list.add(summary);
        }
        return list;
    }

    public MMeasurement getMeasurementById(int measurementId, int memberId) throws JSONException, ExecutionException, NoSuchFieldException, InterruptedException, IllegalAccessException {
        JSONObject o = new JSONObject(request("GET", "measurements/" + measurementId + "?memberId=" + memberId, null));
        MMeasurement measurement = new MMeasurement();
        measurement.setData(o);
        // setData leaves MemberID alone; the reading belongs to the member it was asked for.
        measurement.MemberID = memberId;
        return measurement;
    }

    /**
     * Every element must carry an int id and a string name.
     */
    private ArrayList<MApiTarti> apiTartiList(String path) throws JSONException, ExecutionException, InterruptedException {
        JSONArray array = new JSONArray(request("GET", path, null));
        ArrayList<MApiTarti> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new MApiTarti(o.getInt("id"), o.getString("name")));
        }
        return list;
    }

    /**
     * Copies each key of source onto the public field of the same name.
     */
    private static void fill(Object target, JSONObject source) throws JSONException, NoSuchFieldException, IllegalAccessException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getField finds public fields only, including inherited ones, so the key must match
            // the field name exactly.
            Field field = target.getClass().getField(key);
            // A JSON null on an int or double field throws JSONException. Fields of any other type
            // receive a String or null, so they must accept one.
            if (field.getType() == int.class) field.setInt(target, source.getInt(key));
            else if (field.getType() == double.class) field.setDouble(target, source.getDouble(key));
            else field.set(target, source.isNull(key) ? null : source.getString(key));
        }
    }

    /**
     * The UnsupportedEncodingException, an IOException, is wrapped so that callers see the same
     * ExecutionException type as a failed request.
     */
    private static String encode(String s) throws ExecutionException {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new ExecutionException(e);
        }
    }

    private String request(final String method, final String path, final JSONObject body) throws ExecutionException, InterruptedException {
        // The token is copied at call time, so the worker sends the token that was current when
        // the request was made, even if setToken runs meanwhile.
        final String bearer = token;
        // get blocks the calling thread until the worker finishes. If the caller is interrupted
        // while waiting, it gets InterruptedException and the request keeps running.
        return EXECUTOR.submit(new Callable<String>() {
            @Override
            public String call() throws IOException {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                // A timeout raises an IOException on the worker, which get delivers as
                // ExecutionException.
                connection.setConnectTimeout(15_000);
                connection.setReadTimeout(30_000);
                connection.setRequestMethod(method);
                connection.setRequestProperty("Accept", "application/json");
                if (bearer != null) connection.setRequestProperty("Authorization", "Bearer " + bearer);
                // Only POST calls pass a body; the GET calls pass null and send no content.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                }
                try {
                    // getResponseCode sends the request and waits for the status line. The finally
                    // block disconnects on both success and error.
                    int code = connection.getResponseCode();
                    // Any status from 400 up becomes an IOException naming the method, path and
                    // code. The error body is not read.
                    if (code >= 400) throw new IOException(method + " " + path + ": HTTP " + code);
                    return read(connection.getInputStream());
                } finally {
                    connection.disconnect();
                }
            }
        }).get();
    }

    /**
     * All bytes are collected before decoding, so a UTF-8 character split across two 4096-byte
     * reads still decodes intact.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
