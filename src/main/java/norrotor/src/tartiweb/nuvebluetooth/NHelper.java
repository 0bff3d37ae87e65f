package norrotor.src.tartiweb.nuvebluetooth;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Big-endian reads and writes of the TNT protocol. Each write returns the sum of the bytes it
 * wrote, which SerializationBuffer adds into its checksum.
 */
class NHelper {

    private static final long DAY = 24L * 60 * 60 * 1000;

    static int readInt16(InputStream in) throws IOException {
        int high = in.read();
        int low = in.read();
        if (high < 0 || low < 0) throw new EOFException("readInt16: end of data");
        return (high << 8) | low;
    }

    static int writeInt16(int value, ByteArrayOutputStream out) {
        return writeBytes(2, value, out);
    }

    static int writeInt24(int value, ByteArrayOutputStream out) {
        return writeBytes(3, value, out);
    }

    static int writeInt32(int value, ByteArrayOutputStream out) {
        return writeBytes(4, value, out);
    }

    /**
     * Writes the low n bytes of value, most significant first.
     */
    static int writeBytes(int n, int value, ByteArrayOutputStream out) {
        int sum = 0;
        for (int i = n - 1; i >= 0; i--) {
            int b = (value >> (8 * i)) & 0xFF;
            out.write(b);
            sum += b;
        }
        return sum;
    }

    /**
     * Days from 2000-01-01 to the local day of d, as Measurement's readDate_y2k counts them.
     */
    static int dateToInt_y2k(Date d) {
        return daysFrom(2000, d);
    }

    /**
     * Days from 1900-01-01 to the local day of d.
     */
    static int dateToInt_y19(Date d) {
        return daysFrom(1900, d);
    }

    /**
     * Half seconds since local midnight, as Measurement's readTime_3bytes reads them.
     */
    static int timeToInt(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int seconds = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
        return seconds * 2;
    }

    private static int daysFrom(int year, Date d) {
        Calendar local = Calendar.getInstance();
        local.setTime(d);
        // The local calendar day is counted on a UTC calendar, so daylight saving shifts no day.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.clear();
        day.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.clear();
        start.set(year, Calendar.JANUARY, 1);
        return (int) ((day.getTimeInMillis() - start.getTimeInMillis()) / DAY);
    }
}
