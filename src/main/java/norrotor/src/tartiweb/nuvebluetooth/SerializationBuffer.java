/*
 * Wraps a numeric tag and payload bytes and frames them as one message: a 16-bit length, the
 * 16-bit tag, the payload, then a one-byte checksum built from the values written.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import java.io.ByteArrayOutputStream;

class SerializationBuffer {
    private int tag;
    private byte[] bytes;

    SerializationBuffer(int tag, byte[] bytes) {
        this.tag = tag;
        this.bytes = bytes;
    }

    byte[] toBuffer() {
        int lc = 0; // checksum
        // Length counts everything after the length field itself: for a 3-byte payload, 4 + 3 + 1
        // - 2 = 6 (tag 2, payload 3, checksum 1).
        int payloadlen = ((4 + bytes.length + 1) - 2);


        ByteArrayOutputStream os = new ByteArrayOutputStream((4 + bytes.length + 1));
        lc += NHelper.writeInt16(payloadlen, os);
        lc += NHelper.writeInt16(tag, os);

        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            os.write(b);
            lc += b & 0xFF;
        }

        // Only the low byte of the running sum is kept, then flipped: a sum of 0x1A3 keeps 0xA3
        // and writes 0x5C.
        int masked = lc & 0xFF;
        int inverted = masked ^ 0xFF;
        os.write(inverted);
        return os.toByteArray();
    }
}
