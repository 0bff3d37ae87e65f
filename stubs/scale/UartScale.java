// Stand-in for a scale behind a TARTI_ adapter, a device these machines lack: text commands over
// the Nordic UART service (written on RX, answered as notifications on TX). Each command gets a
// short "OK" line, a value out of range an error line starting with E. G, G0 or G1 weighs and
// sends the body composition worked out from what was set (E: the weight only) as one line
// "{MO,<model>,code,value,...,CS,<sum>\r\n" cut into notifications of at most 20 bytes; an MC-
// scale then sends a status line starting with S.
package scale;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UartScale extends ScaleStandIn {
    private static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID RX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID TX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final List<String> PLAIN = Arrays.asList("M0", "M1", "Q", "D5Mobile", "D600", "D?", "S?");
    private static final List<String> SEGMENTAL = Arrays.asList("MC-780", "MC-780S", "MC-780-BLK", "MC-980");
    private static final long WEIGH_MS = 300;

    private final String model;
    private double tare, height;
    private int gender, bodyType, age;

    public UartScale(String name, String address, String model, double weightKg) {
        super(name, address, weightKg, SERVICE, RX, TX);
        this.model = model;
    }

    @Override
    protected void reset() {
        tare = height = 0;
        gender = bodyType = age = 0;
    }

    @Override
    protected void received(byte[] value) {
        String c = new String(value, UTF_8);
        heard.add(c);
        boolean ok = true;
        try {
            if (c.equals("G") || c.equals("G0") || c.equals("G1") || c.equals("E")) {
                weigh(!c.equals("E"));
                return;
            } else if (c.startsWith("D00")) {
                tare = Double.parseDouble(c.substring(3));
                ok = tare >= 0 && tare <= 10;
            } else if (c.startsWith("D1")) {
                gender = Integer.parseInt(c.substring(2));
                ok = gender == 1 || gender == 2;
            } else if (c.startsWith("D2")) {
                bodyType = Integer.parseInt(c.substring(2));
            } else if (c.startsWith("D3")) { // D3<cm> and D300<cm> read alike
                double h = Double.parseDouble(c.substring(2));
                ok = h >= 100 && h <= 250;
                if (ok) height = h;
            } else if (c.startsWith("D4")) {
                int a = Integer.parseInt(c.substring(2));
                ok = a >= 5 && a <= 99;
                if (ok) age = a;
            } else {
                ok = PLAIN.contains(c);
            }
        } catch (NumberFormatException e) {
            ok = false;
        }
        line(ok ? "OK" : "E1");
    }

    private void weigh(boolean composition) {
        line("OK");
        if (composition && (height == 0 || age == 0 || gender == 0)) {
            line("E2");
            return;
        }
        double net = r1(weightKg - tare);
        Map<String, Double> r = new LinkedHashMap<>();
        r.put("Wk", net);
        if (composition) {
            r = body(net, height, age, gender == 1, bodyType == 1, SEGMENTAL.contains(model));
            r.put("AG", (double) age);
            r.put("Hm", height);
            r.put("GE", (double) gender);
            r.put("Bt", (double) bodyType);
        }
        lastReading = r;
        StringBuilder text = new StringBuilder("{MO," + model);
        for (Map.Entry<String, Double> e : r.entrySet()) {
            double v = e.getValue();
            text.append(',').append(e.getKey()).append(',')
                    .append(v == Math.rint(v) && !e.getKey().equals("Wk") ? String.valueOf((long) v) : String.format(Locale.US, "%.1f", v));
        }
        int sum = 0;
        for (char ch : text.toString().toCharArray()) sum += ch;
        text.append(String.format(Locale.US, ",CS,%02X\r\n", sum & 0xFF));
        // Cut after commas, so that no piece starts inside a code.
        String[] fields = text.toString().split("(?<=,)");
        StringBuilder piece = new StringBuilder();
        long wait = WEIGH_MS;
        for (String f : fields) {
            if (piece.length() + f.length() > 20) {
                transmit(wait, piece.toString().getBytes(UTF_8));
                wait = 0;
                piece.setLength(0);
            }
            piece.append(f);
        }
        transmit(wait, piece.toString().getBytes(UTF_8));
        if (model.startsWith("MC-")) line("S0");
    }

    private void line(String s) {
        transmit(0, (s + "\r\n").getBytes(UTF_8));
    }
}
