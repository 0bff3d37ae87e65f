// A stand-in for the app's web API server, which these machines lack. It serves, under /api/, the
// calls trait.TartiWebTrait makes: cities, districts and professions from tartiweb-data.json beside
// this file; members and their measurements kept in memory; a token that the measurement calls need.
// Tests start it in-process on a free port; alone it runs with
//   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=api.TartiWebApiServer -Dexec.arguments=8080
// (exec.arguments, not exec.args: the latter would also replace the arguments of the aapt step).
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TartiWebApiServer {

    static final String EMAIL_TAKEN = "Bu e-posta adresi ile kayıtlı bir üye bulunmaktadır";

    private static final Pattern DISTRICTS = Pattern.compile("cities/(\\d+)/districts");
    private static final Pattern MEASUREMENT = Pattern.compile("measurements/(\\d+)");

    /**
     * Uploaded keys kept as text; every other uploaded value that reads as a number is kept as one.
     */
    private static final Set<String> TEXT = new HashSet<>(Arrays.asList("CheckSum", "IDNumber", "Model",
            "MeasureDate", "DateTime", "ImportTarget", "MemberEmail", "SpecialistEmail"));

    private final JSONObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Set<String> tokens = new HashSet<>();
    private final List<JSONObject> members = new ArrayList<>();
    private final List<JSONObject> measurements = new ArrayList<>();

    /**
     * Starts serving on the port; 0 takes a free one (see getPort).
     */
    public TartiWebApiServer(int port) throws IOException {
        try (InputStream in = TartiWebApiServer.class.getResourceAsStream("tartiweb-data.json")) {
            if (in == null) throw new IOException("tartiweb-data.json is not on the class path");
            data = new JSONObject(read(in));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/api/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        TartiWebApiServer api = new TartiWebApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("TartiWeb API stand-in at http://localhost:" + api.getPort() + "/api/ (Ctrl-C stops it)");
    }

    /**
     * A refused call: the HTTP status and a Turkish message.
     */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            String method = exchange.getRequestMethod();
            JSONObject body = method.equals("POST") ? new JSONObject(read(exchange.getRequestBody())) : null;
            answer = route(method, path, query(exchange.getRequestURI().getRawQuery()), body,
                    exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (Refusal r) {
            code = r.code;
            answer = message(r.getMessage());
        } catch (JSONException | RuntimeException e) {
            code = 400;
            answer = message("Geçersiz istek: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private synchronized Object route(String method, String path, Map<String, String> query, JSONObject body, String authorization)
            throws JSONException, Refusal {
        Matcher districts = DISTRICTS.matcher(path);
        Matcher measurement = MEASUREMENT.matcher(path);
        String call = method + " " + path;
        if (call.equals("POST token")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600);
        } else if (call.equals("POST members/login")) {
            JSONObject member = member(body.getString("username"));
            if (member == null || !member.getString("password").equals(body.getString("password")))
                return new JSONObject().put("status", false).put("message", "E-posta adresi veya şifre hatalı");
            JSONObject shown = new JSONObject();
            for (String key : new String[]{"id", "name", "surname", "phone", "email", "height", "birthDate", "gender", "bodyType"})
                shown.put(key, member.get(key));
            return new JSONObject().put("status", true).put("member", shown);
        } else if (call.equals("POST members/register")) {
            return register(body);
        } else if (call.equals("POST members/recover")) {
            return new JSONObject().put("status", member(body.getString("email")) != null);
        } else if (call.equals("GET cities")) {
            return idsAndNames(data.getJSONArray("cities"));
        } else if (call.equals("GET professions")) {
            return idsAndNames(data.getJSONArray("professions"));
        } else if (method.equals("GET") && districts.matches()) {
            JSONObject city = find(data.getJSONArray("cities"), "id", Integer.parseInt(districts.group(1)));
            if (city == null) throw new Refusal(404, "Şehir bulunamadı");
            return idsAndNames(city.getJSONArray("districts"));
        } else if (path.equals("measurements") || measurement.matches()) {
            if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7)))
                throw new Refusal(401, "Geçerli bir erişim anahtarı gerekli");
            if (call.equals("POST measurements")) return save(body);
            if (call.equals("GET measurements")) return summaries(query.get("email"));
            if (method.equals("GET")) return measurement(Integer.parseInt(measurement.group(1)), query.get("memberId"));
        }
        throw new Refusal(404, "Bulunamadı: " + call);
    }

    private JSONObject register(JSONObject body) throws JSONException {
        String email = body.getString("username").trim();
        if (member(email) != null) return new JSONObject().put("status", false).put("message", EMAIL_TAKEN);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || body.getString("password").length() < 6)
            return new JSONObject().put("status", false).put("message", "E-posta adresi veya şifre geçersiz");
        JSONObject city = find(data.getJSONArray("cities"), "id", body.getInt("cityId"));
        if (city == null || find(city.getJSONArray("districts"), "id", body.getInt("districtId")) == null
                || find(data.getJSONArray("professions"), "id", body.getInt("professionId")) == null)
            return new JSONObject().put("status", false).put("message", "Şehir, ilçe veya meslek bulunamadı");
        JSONObject member = new JSONObject().put("id", members.size() + 1).put("email", email)
                .put("password", body.getString("password")).put("name", body.getString("name"))
                .put("surname", body.getString("surname")).put("phone", body.getString("phoneNumber"))
                .put("height", body.getDouble("height")).put("birthDate", body.getString("birthday"))
                .put("gender", body.getInt("gender")).put("bodyType", body.getInt("bodyType"))
                .put("cityId", city.getInt("id")).put("districtId", body.getInt("districtId"))
                .put("professionId", body.getInt("professionId"));
        members.add(member);
        return new JSONObject().put("status", true).put("id", member.getInt("id"));
    }

    /**
     * Keeps the uploaded reading for the member of its MemberEmail under a new id, with numbers as
     * numbers and the keys the app reads back but does not upload (DateTime, ImportTarget, ...).
     */
    private JSONObject save(JSONObject body) throws JSONException, Refusal {
        JSONObject member = member(body.optString("MemberEmail"));
        if (member == null) throw new Refusal(404, "Üye bulunamadı");
        JSONObject record = new JSONObject();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            record.put(key, TEXT.contains(key) ? body.get(key) : number(body.get(key)));
        }
        for (String key : new String[]{"CheckSum", "IDNumber", "Model", "MeasureDate", "ImportTarget"})
            if (!record.has(key)) record.put(key, "");
        record.put("DateTime", record.getString("MeasureDate"));
        for (String key : new String[]{"Weight", "BasalMetabolism", "DeviceID", "IsDeleted", "LeftArmFatScore", "ManuelIdeals", "NoBody", "RohlerIndex"})
            if (!(record.opt(key) instanceof Number)) record.put(key, 0);
        record.put("ID", measurements.size() + 1).put("MemberID", member.getInt("id"));
        measurements.add(record);
        return new JSONObject().put("status", true).put("id", record.getInt("ID"));
    }

    /**
     * Exactly MSummaryMeasurement's fields, oldest first.
     */
    private JSONArray summaries(String email) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject m : measurements) {
            if (!m.getString("MemberEmail").equalsIgnoreCase(email)) continue;
            list.put(new JSONObject().put("ID", m.getInt("ID")).put("DeviceName", m.getString("Model"))
                    .put("MemberEmail", m.getString("MemberEmail")).put("MemberID", m.getInt("MemberID"))
                    .put("MeasureDate", m.getString("MeasureDate")).put("Weight", m.getDouble("Weight"))
                    .put("BMI", m.optDouble("BMI", 0)).put("BMRB", m.optInt("BMRB", 0)));
        }
        return list;
    }

    private JSONObject measurement(int id, String memberId) throws Refusal {
        JSONObject m = find(measurements, "ID", id);
        if (m == null) throw new Refusal(404, "Ölçüm bulunamadı");
        if (!String.valueOf(m.optInt("MemberID")).equals(memberId)) throw new Refusal(403, "Bu ölçüm size ait değil");
        return m;
    }

    private JSONObject member(String email) {
        for (JSONObject m : members) if (m.optString("email").equalsIgnoreCase(email == null ? "" : email.trim())) return m;
        return null;
    }

    private static JSONObject find(JSONArray array, String key, int id) throws JSONException {
        for (int i = 0; i < array.length(); i++) if (array.getJSONObject(i).getInt(key) == id) return array.getJSONObject(i);
        return null;
    }

    private static JSONObject find(List<JSONObject> list, String key, int id) {
        for (JSONObject o : list) if (o.optInt(key) == id) return o;
        return null;
    }

    private static JSONArray idsAndNames(JSONArray array) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.put(new JSONObject().put("id", o.getInt("id")).put("name", o.getString("name")));
        }
        return list;
    }

    /**
     * The app sends its numbers as text ("72.5", "1500"); anything that is not a finite number stays as sent.
     */
    private static Object number(Object value) {
        if (!(value instanceof String)) return value;
        String s = ((String) value).trim();
        try {
            if (s.matches("-?\\d{1,18}")) return Long.parseLong(s);
            double d = Double.parseDouble(s);
            return Double.isNaN(d) || Double.isInfinite(d) ? value : (Object) d;
        } catch (NumberFormatException e) {
            return value;
        }
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
