package norrotor.src.tartiweb.nuvebluetooth;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads back a frame that SerializationBuffer.toBuffer built: 2-byte length, 2-byte tag, payload,
 * 1 checksum byte.
 */
class Parsable {
    int type;
    byte[] data;

    static Parsable parsable(byte[] frame) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(frame);
        NHelper.readInt16(in);
        Parsable parsable = new Parsable();
        parsable.type = NHelper.readInt16(in);
        parsable.data = Arrays.copyOfRange(frame, 4, Math.max(4, frame.length - 1));
        return parsable;
    }
}
