// Stand-in for a TNT body-composition scale, a device these machines lack: binary frames (2-byte
// length of tag + payload + checksum, 2-byte tag, payload, checksum byte = inverted low byte of the
// sum before it) cut into packets (index, last index, up to 16 bytes). It answers each request
// under the request's tag: 32 with its kind (2, body composition) and model name, 0x1002 by taking
// the user (birth date, gender, figure, height, tare), 0x2010 once it has weighed, 0x3000 with one
// stored reading and 0x3010 with that reading as tagged values; any other request with a 0.
package scale;

import static java.nio.charset.StandardCharsets.US_ASCII;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

public class TntScale extends ScaleStandIn {
    private static final UUID SERVICE = UUID.fromString("7A1E0001-3C52-4E1D-9B0A-5F2C8D41E6B7");
    private static final UUID RX = UUID.fromString("7A1E0002-3C52-4E1D-9B0A-5F2C8D41E6B7");
    private static final UUID TX = UUID.fromString("7A1E0003-3C52-4E1D-9B0A-5F2C8D41E6B7");
    private static final long WEIGH_MS = 300;
    /** Reading tags of the segments R, L, r, l, T: fat % (tenths), fat-free mass, muscle (hundredths). */
    private static final int[][] SEGMENT_TAGS = {{24624, 24626, 24627}, {24630, 24632, 24633},
            {24636, 24638, 24639}, {24642, 24644, 24645}, {24648, 24650, 24651}};

    /** What the last user write set: gender, figure, height in tenths of cm, tare in hundredths of kg, age. */
    public volatile int gender, figure, heightTenths, tareHundredths, age;
    private final String model;
    private final ByteArrayOutputStream joined = new ByteArrayOutputStream();
    private byte[] reading;

    public TntScale(String name, String address, String model, double weightKg) {
        super(name, address, weightKg, SERVICE, RX, TX);
        this.model = model;
    }

    @Override
    protected void reset() {
        joined.reset();
        reading = null;
    }

    @Override
    protected void received(byte[] packet) {
        if (packet[0] == 0) joined.reset();
        joined.write(packet, 2, packet.length - 2);
        if (packet[0] != packet[1]) return;
        byte[] f = joined.toByteArray();
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) sum += f[i] & 0xFF;
        if (f.length < 5 || u16(f, 0) != f.length - 2 || (byte) ~sum != f[f.length - 1]) {
            heard.add("bad frame");
            return;
        }
        int tag = u16(f, 2);
        heard.add(String.valueOf(tag));
        byte[] payload = Arrays.copyOfRange(f, 4, f.length - 1);
        switch (tag) {
            case 32:
                answer(0, tag, ("\2" + model).getBytes(US_ASCII));
                break;
            case 0x1002:
                takeUser(payload);
                answer(0, tag, new byte[]{0});
                break;
            case 0x2010:
                weigh();
                answer(WEIGH_MS, tag, new byte[]{0});
                break;
            case 0x3000:
                answer(0, tag, new byte[]{(byte) (reading == null ? 0 : 1)});
                break;
            case 0x3010:
                if (reading != null) answer(0, tag, reading);
                break;
            default:
                answer(0, tag, new byte[]{0});
        }
    }

    /** User.serialize's layout: a zero byte, then tag and value pairs of fixed sizes. */
    private void takeUser(byte[] p) {
        ByteBuffer in = ByteBuffer.wrap(p, 1, p.length - 1);
        while (in.remaining() >= 2) {
            int tag = in.getShort() & 0xFFFF;
            switch (tag) {
                case 0x6A3C:
                    LocalDate birth = LocalDate.of(1900, 1, 1).plusDays(in.getShort() & 0xFFFF);
                    age = Period.between(birth, LocalDate.now()).getYears();
                    break;
                case 0x6A37: gender = in.get(); break;
                case 0x6A38: figure = in.get(); break;
                case 0x6A3E: heightTenths = in.getShort() & 0xFFFF; break;
                case 0x604F: tareHundredths = in.getShort() & 0xFFFF; break;
                case 0x6A32: in.getShort(); break;
                case 0x6A33: in.position(in.position() + 3); break;
                case 0x6A3D: in.position(in.position() + 5); break;
                case 0x7E22: { // length byte, then the name
                    int n = in.get();
                    in.position(in.position() + n);
                    break;
                }
                case 0x6A3B: case 0x6A13: in.get(); break;
                case 0x6A15: in.getInt(); break;
                default: return;
            }
        }
    }

    private void weigh() {
        double net = r1(weightKg - tareHundredths / 100.0);
        Map<String, Double> b = body(net, heightTenths / 10.0, age, gender == 1, figure == 1, model.equals("RD-545"));
        lastReading = b;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(1); // number of the reading
        put(o, 27186, 2, ChronoUnit.DAYS.between(LocalDate.of(2000, 1, 1), LocalDate.now()));
        put(o, 27187, 3, LocalTime.now().toSecondOfDay() * 2L);
        put(o, 27198, 2, heightTenths);
        put(o, 24609, 2, Math.round(net * 100));
        put(o, 24610, 2, Math.round(b.get("FW") * 10));
        put(o, 24611, 2, Math.round(b.get("mW") * 100));
        put(o, 24617, 2, Math.round(b.get("bW") * 100));
        put(o, 24619, 2, Math.round(b.get("wW") / net * 1000));
        put(o, 24615, 2, Math.round(b.get("rB")));
        put(o, 24662, 2, Math.round(b.get("MI") * 10));
        put(o, 24613, 2, Math.round(b.get("IF") * 10));
        put(o, 24616, 1, Math.max(12, age + Math.round((b.get("MI") - 22) * 1.5))); // metabolic age
        String[] parts = {"R", "L", "r", "l", "T"};
        for (int i = 0; i < parts.length && b.containsKey("FR"); i++) {
            put(o, SEGMENT_TAGS[i][0], 2, Math.round(b.get("F" + parts[i]) * 10));
            put(o, SEGMENT_TAGS[i][1], 2, Math.round(b.get("M" + parts[i]) * 100));
            put(o, SEGMENT_TAGS[i][2], 2, Math.round(b.get("m" + parts[i]) * 100));
        }
        put(o, 24612, 1, 0); // muscle score
        reading = o.toByteArray();
    }

    private static void put(ByteArrayOutputStream o, int tag, int size, long value) {
        o.write(tag >> 8);
        o.write(tag);
        for (int i = size - 1; i >= 0; i--) o.write((int) (value >> (8 * i)));
    }

    private void answer(long waitMs, int tag, byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = (byte) ((payload.length + 3) >> 8);
        f[1] = (byte) (payload.length + 3);
        f[2] = (byte) (tag >> 8);
        f[3] = (byte) tag;
        System.arraycopy(payload, 0, f, 4, payload.length);
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) sum += f[i] & 0xFF;
        f[f.length - 1] = (byte) ~sum;
        int last = (f.length - 1) / 16;
        for (int i = 0; i <= last; i++) {
            byte[] data = Arrays.copyOfRange(f, i * 16, Math.min(f.length, i * 16 + 16));
            byte[] packet = new byte[data.length + 2];
            packet[0] = (byte) i;
            packet[1] = (byte) last;
            System.arraycopy(data, 0, packet, 2, data.length);
            transmit(i == 0 ? waitMs : 0, packet);
        }
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) << 8 | (b[at + 1] & 0xFF);
    }
}
