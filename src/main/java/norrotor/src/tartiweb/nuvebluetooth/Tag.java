/*
 * Reads one framed record from a stream: a one-byte length, a 16-bit tag, then length minus 2 data
 * bytes, and keeps the tag and the data together.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class Tag {
    int tag;
    byte[] data;

    private Tag(int tag, byte[] data) {
        this.tag = tag;
        this.data = data;
    }

    static Tag parse(ByteArrayInputStream bis) throws IOException {
        int tl = bis.read();
        int t = NHelper.readInt16(bis);
        // A length of 2 or less, including -1 at end of stream, leaves no buffer and ends in the
        // IllegalStateException below. A length of 7 reads 5 data bytes.
        byte[] barr = tl > 2 ? new byte[tl - 2] : null;
        if (barr != null) {
            bis.read(barr, 0, barr.length);
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        if (barr != null)
            os.write(barr);
        else {
            throw new IllegalStateException("barr is null...");
        }
        return new Tag(t, os.toByteArray());
    }

    static boolean isValidTag(int tag) {
        if (32289 <= tag && tag <= 32282) {
            return false;
        } else {
            return true;
        }
    }
}
