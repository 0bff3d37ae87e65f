package norrotor.src.tartiweb.nuvebluetooth;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import norrotor.src.tartiweb.database.FSQLite;
import norrotor.src.tartiweb.database.FSQLiteTable;
import norrotor.src.tartiweb.helper.F;

/**
 * The rules the scale jobs rest on, at the lengths, tags and dates where they could break.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    /** Sent as Comm.writeData cuts it and joined as Comm.receivePacket reads it, every frame comes back whole. */
    @Test
    public void networkPacketsCarryEveryFrameWhole() throws Exception {
        for (int n = 1; n <= 70; n++) {
            byte[] frame = new byte[n];
            for (int i = 0; i < n; i++) frame[i] = (byte) (n * 7 + i);
            List<byte[]> packets = n <= 16 ? Network.prepareSinglePacket(frame) : Network.prepareMultiplePackets(frame);
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            for (int i = 0; i < packets.size(); i++) {
                assertTrue(packets.get(i).length <= 18);
                Network packet = Network.decodePacket(packets.get(i));
                // A lone packet is 0 of 0; otherwise only the last one has index == maxIndex.
                assertEquals(i, packet.index);
                assertEquals(i == packets.size() - 1, packet.index == packet.maxIndex);
                joined.write(packet.data);
            }
            assertArrayEquals("length " + n, frame, joined.toByteArray());
        }
    }

    @Test
    public void parsableReadsBackWhatSerializationBufferFramed() throws Exception {
        for (int tag : new int[]{1, 2, 0x1002, 0x3010, 0xFFFF}) {
            for (int n : new int[]{1, 2, 15, 36, 70}) {
                byte[] payload = new byte[n];
                for (int i = 0; i < n; i++) payload[i] = (byte) (tag + i * 31);
                byte[] frame = new SerializationBuffer(tag, payload).toBuffer();
                Parsable parsed = Parsable.parsable(frame);
                assertEquals(tag, parsed.type);
                assertArrayEquals(payload, parsed.data);
                // Comm drops a message whose leading length is below 4.
                assertTrue(((frame[0] & 0xFF) << 8 | frame[1] & 0xFF) >= 4);
            }
        }
    }

    /** Written by NHelper, read back by Measurement as the same local day and time, across daylight saving. */
    @Test
    public void nhelperDatesReadBackByMeasurement() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            for (String at : new String[]{"2000-01-01 00:00:00", "2024-02-29 23:59:58", "2026-03-08 03:30:00",
                    "2026-11-01 00:30:00", "2026-11-01 23:00:00", "2031-07-15 20:15:42"}) {
                Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(at);
                ByteArrayOutputStream reading = new ByteArrayOutputStream();
                reading.write(1);
                NHelper.writeInt16(27186, reading);
                NHelper.writeInt16(NHelper.dateToInt_y2k(d), reading);
                NHelper.writeInt16(27187, reading);
                NHelper.writeInt24(NHelper.timeToInt(d), reading);
                NHelper.writeInt16(24612, reading); // a last one-byte value, as a reading ends
                reading.write(0);
                String read = new Measurement(reading.toByteArray()).toString();
                assertTrue(at + read, read.contains("\nDate: " + at.substring(0, 10) + "\nTime: " + at.substring(11) + "\n"));
            }
            assertEquals(33005, NHelper.dateToInt_y19(new SimpleDateFormat("yyyy-MM-dd").parse("1990-05-14")));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Every code a scale line may carry becomes a Measurement column, and no other key gets through. */
    @Test
    public void mapCodesToPropertyKeepsOnlyMeasurementColumns() throws Exception {
        JSONObject line = new JSONObject().put("{MO", "MC-780").put("CS", "4F\r\n").put("XX", "1");
        for (String code : "Wk FW fW MW mW wW bW MI rB IF AG Hm GE Bt".split(" ")) line.put(code, "12.5");
        for (String part : "R L r l T".split(" "))
            for (String kind : "F f M m".split(" ")) line.put(kind + part, "12.5");
        JSONObject mapped = F.mapCodesToProperty(line);
        assertEquals(34, mapped.length());
        assertEquals("12.5", mapped.get("TrunkMuscleMass"));
        FSQLite db = new FSQLite(RuntimeEnvironment.getApplication());
        assertTrue(db.insertInto(FSQLiteTable.Measurement, mapped) > 0);
        db.close();
    }
}
