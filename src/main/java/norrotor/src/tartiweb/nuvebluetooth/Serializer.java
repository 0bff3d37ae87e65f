/*
 * Builds the SerializationBuffer for each request sent to the scale. Each method picks a fixed tag
 * and fills the payload, and the buffer is framed later by toBuffer. The write tasks in this
 * package set the same number as their task type: 3, 16 and 4098.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

class Serializer {

    /**
     * The payload is the UUID's 36-character text form in the default charset. Only the tag
     * differs from serializeAppId: 2 here and 3 there.
     */
    static SerializationBuffer serializeMeasurementAppId(UUID authKey) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(authKey.toString().getBytes());
        return new SerializationBuffer(2, byteArrayOutputStream.toByteArray());
    }

    static SerializationBuffer serializeAppId(UUID authKey) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(authKey.toString().getBytes());
        return new SerializationBuffer(3, byteArrayOutputStream.toByteArray());
    }

    static SerializationBuffer serializeCurrentTime(Date d) {
        // Two prefixed fields each start with the byte 0x6A and their own second byte: a two-byte
        // date, then a three-byte time. The capacity of 9 matches 2 + 2 + 2 + 3.
        ByteArrayOutputStream os = new ByteArrayOutputStream(9);
        os.write(0x6A);
        os.write(50);
        NHelper.writeInt16(NHelper.dateToInt_y2k(d), os);

        os.write(0x6A);
        os.write(51);
        NHelper.writeInt24(NHelper.timeToInt(d), os);
        return new SerializationBuffer(16, os.toByteArray());
    }

    static SerializationBuffer serializeAmOrBcm(int duration) {
        ByteArrayOutputStream os = new ByteArrayOutputStream(1);
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so a duration of 300 is sent
        // as 44.
        os.write(duration);
        return new SerializationBuffer(32, os.toByteArray());
    }

    static SerializationBuffer serializeGetUserInformation(int duration) {
        ByteArrayOutputStream os = new ByteArrayOutputStream(1);
        os.write(duration);
        return new SerializationBuffer(4096, os.toByteArray());
    }

    static SerializationBuffer serializeUser(int idx, Scale scale, User user) throws IOException {
        return new SerializationBuffer(4098, user.serialize(idx, scale));
    }

    static SerializationBuffer serializeMeasure() {
        return new SerializationBuffer(8208, new byte[]{0x00});
    }

    static SerializationBuffer serializeGetLastMeasurementCount() {
        return new SerializationBuffer(12288, new byte[]{0x00});
    }

    static SerializationBuffer serializeGetMeasurement(int index) {
        // The cast also keeps only the low byte, so indexes above 255 wrap around.
        return new SerializationBuffer(12304, new byte[]{(byte) index});
    }

    static SerializationBuffer serializeByte(int tag, byte[] data) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(1);
        // Copies the given bytes unchanged under the caller's tag; the stream grows past its
        // initial capacity of 1 as needed.
        os.write(data);
        return new SerializationBuffer(tag, os.toByteArray());
    }
}
