/*
 * Holds a scale user's profile and serializes it into the payload of the write-user request.
 * serialize writes a leading zero byte, then fields that each follow a 16-bit marker: the current
 * date and time, a five-character name, the birth date, gender, figure, height, activity level,
 * tare, unit and area. A ten-character name field is added only when the scale reports isKnown.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

class User {
    String name = "";
    /**
     * The constructor sets this again to the moment the user object is created.
     */
    Calendar birthDate = Calendar.getInstance();
    int gender = 0;
    int figure = 0;
    int height = 0;
    int activityLevel = 0;
    double tare = 0.0;
    int unit = 0;
    int area = 0;

    User() {
        birthDate.setTime(new Date());
    }

    byte[] serialize(int idx, Scale scale) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write(0);
        //writing 2 default tags: date and time
        Date date = new Date();
        NHelper.writeInt16(0x6A32, os);
        NHelper.writeInt16(NHelper.dateToInt_y2k(date), os);
        NHelper.writeInt16(0x6A33, os);
        NHelper.writeBytes(3, NHelper.timeToInt(date), os);

        NHelper.writeInt16(0x6A3D, os);
        // The name is padded with NULs and then cut, so it is always exactly five characters: "Al"
        // gets three NULs, and "Abcdefgh" becomes "Abcde".
        String s = name + "\0\0\0\0\0";
        if (s.length() > 5) {
            s = s.substring(0, 5);
        }
        os.write(s.getBytes());
        if (scale.isKnown()) {
            NHelper.writeInt16(0x7E22, os);
            // The length byte 10 comes before a second copy of the name, padded with 14 NULs and
            // cut to ten characters.
            os.write(10);
            s = name + "\0\0\0\0\0\0" + "\0\0\0\0" + "\0\0\0\0";
            if (s.length() > 10) {
                s = s.substring(0, 10);
            }
            os.write(s.getBytes());
        }
        NHelper.writeInt16(0x6A3C, os);
        NHelper.writeInt16(NHelper.dateToInt_y19(birthDate.getTime()), os);
        NHelper.writeInt16(0x6A37, os);
        os.write(gender);
        NHelper.writeInt16(0x6A38, os);
        os.write(figure);
        NHelper.writeInt16(0x6A3E, os);
        // Height is sent in tenths and clamped at zero: 175 becomes 1750, and a negative height
        // becomes 0.
        NHelper.writeInt16(Math.max(0, (int) (height * 10.0F)), os);
        NHelper.writeInt16(0x6A3B, os);
        os.write(activityLevel);

        NHelper.writeInt16(0x604F, os);
        // Tare is sent in hundredths, truncated toward zero and clamped at zero: 1.237 becomes
        // 123.
        NHelper.writeInt16(Math.max(0, (int) (tare * 100)), os);

        NHelper.writeInt16(0x6A15, os);
        // Unit is written as a 32-bit value, unlike gender, figure, activity level and area, which
        // are single bytes.
        NHelper.writeInt32(unit, os);

        NHelper.writeInt16(0x6A13, os);
        os.write(area);
        return os.toByteArray();
    }

    @Override
    public String toString() {
        return "\nName           : " + name
                + "\nBirth Date     : " + birthDate
                + "\nGender         : " + gender
                + "\nFigure         : " + figure
                + "\nHeight         : " + height
                + "\nActivity Level : " + activityLevel
                + "\nTare           : " + tare
                + "\nUnit           : " + unit
                + "\nArea           : " + area;
    }
}
