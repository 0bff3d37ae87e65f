/*
 * Decodes one binary record of tag-prefixed readings into about 150 String fields, then renders
 * them as plain text, <br>-separated text or a JSON object. The constructor runs parse, which
 * skips a lead byte and reads 16-bit tags one after another. Tags accepted by checkTag go to map,
 * which picks a Reader decoder, consumes that tag's payload and stores the formatted result in the
 * matching field. Other tags that Tag.isValidTag accepts are consumed by Tag.parse, and only a few
 * one-byte payloads from them are kept. Apart from jsonObject, which toFString fills with derived
 * figures, no shown method changes the fields after parsing, so toFString must run before
 * jsonStringify returns anything but an empty object.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one decoded record, keeping every reading as the String a Reader decoder produced. A field
 * stays null when its tag never appeared in the buffer, and a two-byte decoder that meets its
 * 0xFFFF marker stores "Error". The only constructor takes a byte array and does all parsing at
 * once.
 */
@SuppressLint("DefaultLocale")
class Measurement {
    /**
     * Log tag built from the runtime class name, which gives "Nuve, Measurement" here; parse and
     * the default branch of map log under it.
     */
    private final String TAG = "Nuve, " + this.getClass().getSimpleName();
    /**
     * Decoded readings start here. Each is written by the map case for its tag, so a tag repeated
     * within one buffer overwrites the earlier value, and a field whose tag is absent stays null.
     */
    private String Weight;
    private String FatPercent;
    private String Date;
    private String Time;
    private String Figure;
    private String Height;
    private String ActivityLevel;
    private String BMI;
    private String BodyFatRate;
    private String BoneMass;
    private String BMIRate;
    private String kcalBMR;
    private String MetabolicAge;
    private String VisceralFatRating;
    private String VisceralRate;
    private String BodyWaterPercent;
    private String MuscleMassScore;
    private String MuscleMass;
    private String RightLegMuscle;
    private String LeftLegMuscle;
    private String RightArmMuscle;
    private String LeftArmMuscleMass;
    private String TrunkMuscleMass;
    private String RightLegMuscleScore;
    private String LeftLegMuscleScore;
    private String RightArmMuscleScore;
    private String LeftArmMuscleScore;
    private String TrunkMucleScore;
    private String MuscleMassJudgement;
    private String MuscleMassJudgementRF;
    private String MuscleMassJudgementLF;
    private String MuscleMassJudgementRA;
    private String MuscleMassJudgementLA;
    private String MuscleMassJudgementTrunk;
    private String LeftArm50kR;
    private String RightArm50kR;
    private String LeftLeg50kR;
    private String RightLeg50kR;
    private String LeftSide50kR;
    private String RightSide50kR;
    private String BothArm50kR;
    private String BothLeg50kR;
    private String LeftArm50kX;
    private String RightArm50kX;
    private String LeftLeg50kX;
    private String RightLeg50kX;
    private String LeftSide50kX;
    private String RightSide50kX;
    private String BothArm50kX;
    private String BothLeg50kX;
    private String LeftArm6k25R;
    private String RightArm6k25R;
    private String LeftLeg6k25R;
    private String RightLeg6k25R;
    private String LeftSide6k25R;
    private String RightSide6k25R;
    private String BothArm6k25R;
    private String BothLeg6k25R;
    private String LeftArm6k25X;
    private String RightArm6k25X;
    private String LeftLeg6k25X;
    private String RightLeg6k25X;
    private String LeftSide6k25X;
    private String RightSide6k25X;
    private String BothArm6k25X;
    private String BothLeg6k25X;
    /**
     * Filled by readTemperature as a plain integer string with no no-value check; WeightZero below
     * uses the same decoder.
     */
    private String Temperature;
    private String WeightZero;
    private String RightLegFatRate;
    private String LeftLegFatRate;
    private String RightArmFatRate;
    private String LeftArmFatRate;
    private String TrunkFatRate;
    private String RightLegFatMass;
    private String LeftLegFatMass;
    private String RightArmFatMass;
    private String LeftArmFatMass;
    private String TrunkFatMass;
    private String BMRRate;
    private String MuscleQuality;
    private String MuscleQualityLA;
    private String MuscleQualityRA;
    private String MuscleQualityLF;
    private String MuscleQualityRF;
    private String MuscleQualityRate;
    private String MuscleQualityRateLA;
    private String MuscleQualityRateRA;
    private String MuscleQualityRateLF;
    private String MuscleQualityRateRF;
    private String BodyWaterMass;
    private String BodyFfm;
    private String BodyFatMassRightFoot;
    private String BodyFfmRightFoot;
    private String BodyFatMassLeftFoot;
    private String BodyFfmLeftFoot;
    private String BodyFatMassRightArm;
    private String BodyFfmRightArm;
    private String BodyFatMassLeftArm;
    private String BodyFfmLeftArm;
    private String BodyFatMassTrunk;
    private String BodyFfmTrunk;
    private String BodyFatMass;
    private String EcwMass;
    private String IcwMass;
    private String StandardWeight;
    private String Protein;
    private String StandardMuscleMass;
    private String LegPoint;
    private String BodyFatScoreRightFoot;
    private String BodyFatScoreLeftFoot;
    private String BodyFatScoreRightArm;
    private String BodyFatScoreLeftArm;
    private String BodyFatScoreTrunk;
    private String BalanceArm;
    private String BalanceLeg;
    private String Ecw;
    private String SalMmh;
    private String SalMmbw;
    private String SalAsmh;
    private String SalAsmbw;
    /**
     * Uses the same integer decoder as kcalBMR, so it can also hold "Error".
     */
    private String DailycaloricIntake;
    private String BoneMassJudgement;
    private String AthleteIndex;
    private String AthleteJudgement;
    private String EpPulse;
    private String EpPulseState;
    private String PhaseLeftBodyKhz;
    private String PhaseRightFootKhz;
    private String PhaseLeftFootKhz;
    private String PhaseRightArmKhz;
    private String PhaseLeftArmKhz;
    private String PhaseFootKhz;
    private String PhaseRightBodyKhz;
    private String PhaseArmsKhz;
    /**
     * The two stride lengths are two-decimal values; the twelve fields after them each hold the
     * printed text of a 24-item list, not a single number.
     */
    private String StrideLengthWalking;
    private String StrideLengthRunning;
    private String ActivityEnergyExpRunning;
    private String ActivityEnergyExpWalking;
    private String ActivityEnergyExpLiving;
    private String RestingMetabolism;
    private String BurningFatRunning;
    private String BurningFatWalking;
    private String BurningFatLiving;
    private String TimeRunning;
    private String TimeWalking;
    private String TimeLiving;
    private String StepsRunning;
    private String StepsWalking;
    /**
     * Counts the one-byte payloads seen on the Tag.parse path. The first payload goes to
     * MuscleQuality and the second to MuscleQualityRate, which also resets the count to 0, so a
     * third payload starts a new pair. Payloads equal to 255 leave the count unchanged.
     */
    private int MQsCounter = 0;
    /**
     * Two-decimal value; it stays null when its tag is absent.
     */
    private String StandartFat;
    /**
     * This is the one reading with a default: it prints as "0" rather than null when its tag never
     * arrives.
     */
    private String SalAsmh2 = "0";
    /**
     * Written only by toFString and read by jsonStringify. It is created with the instance and
     * reused, so each toFString call overwrites the same keys instead of starting a fresh object.
     */
    private JSONObject jsonObject = new JSONObject();

    /**
     * Decodes the whole buffer at once. Only IOException is caught here. IllegalArgumentException
     * for an unknown tag and IllegalStateException from Reader.readBytes on a short buffer leave
     * the constructor, so the caller gets no object in those cases.
     */
    Measurement(byte[] array) {
        try {
            parse(array);
        } catch (IOException e) {
            // After an IOException the object keeps whatever was decoded so far, and every later
            // field stays null.
            e.printStackTrace();
        }
    }

    /**
     * Walks the buffer as a flat sequence of tag-prefixed items. On the map path a payload has no
     * length prefix: its size is fixed by the decoder map picks for that tag. Items that go to
     * Tag.parse are consumed by that class. A decoder that reads the wrong number of bytes
     * therefore shifts every later tag and corrupts the rest of the record.
     */
    private void parse(byte[] array) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(array);
        // Drops the first byte, so the tag walk begins at the second byte of the array.
        inputStream.read();
        // Stops once at most one byte remains, so a trailing single byte is never read. An empty
        // or one-byte array skips the loop and leaves every field unset.
        while (inputStream.available() > 1) {
            // The tag comes from NHelper.readInt16, while several value decoders use
            // Reader.readBytes, so the two paths read the stream independently.
            int tag = NHelper.readInt16(inputStream);
            // checkTag and map must list the same tags. A tag listed in checkTag without a case in
            // map falls to map's default, which reads nothing, and its payload would then be read
            // as the next tag.
            if (checkTag(tag)) {
                try {
                    // A ParseException or JSONException is printed, and the loop moves on to the
                    // next tag.
                    map(tag, inputStream);
                } catch (ParseException | JSONException e) {
                    e.printStackTrace();
                }
            } else if (Tag.isValidTag(tag)) {
                // Tag.parse consumes the whole item. Only its tag number and data bytes are
                // examined below.
                Tag t = Tag.parse(inputStream);
                // Only one-byte payloads under these two tag numbers are used; every other item
                // read through Tag.parse is consumed and then ignored.
                if (t.tag == 24667 || t.tag == 24702) {
                    if (t.data.length == 1) {
                        // Reads the single data byte as a value from 0 to 255.
                        int Single = new ByteArrayInputStream(t.data).read();
                        // A 255 payload is treated as no value: it is logged and MQsCounter does
                        // not move.
                        if (Single == 255) {
                            Log.d(TAG, "parse: tagValue = 255, put(0) pff wt.!!!");
                        } else {
                            // Payloads are paired by arrival order, whichever of the two tag
                            // numbers each came with. For example, payloads 40 then 3 set
                            // MuscleQuality to "40" and MuscleQualityRate to "3".
                            MQsCounter++;

                            if (MQsCounter == 1) {
                                MuscleQuality = Single + "";
                            } else if (MQsCounter == 2) {
                                MuscleQualityRate = Single + "";
                                MQsCounter = 0;
                            }
                        }
                    }
                }
            } else {
                // A tag known to neither checkTag nor Tag.isValidTag ends parsing. Neither parse
                // nor the constructor catches this exception.
                throw new IllegalArgumentException("Unknown tag => " + tag);
            }
        }
    }

    /**
     * Returns true exactly for the tags that map decodes; the blank lines only group the numbers.
     * Any tag added here needs a case in map that reads its full payload, or every later item is
     * read from the wrong offset.
     */
    private boolean checkTag(int t) {
        switch (t) {
            case 24609:
            case 24610:
            case 27186:
            case 27187:
            case 27192:
            case 27195:
            case 27198:
            case 24612:

            case 24611:
            case 24613:
            case 24615:
            case 24616:
            case 24617:
            case 24618:
            case 24619:
            case 24621:
            case 24622:
            case 24623:
            case 24624:
            case 24625:
            case 24626:
            case 24627:
            case 24628:
            case 24629:
            case 24630:
            case 24631:
            case 24632:
            case 24633:
            case 24634:
            case 24635:
            case 24636:
            case 24637:
            case 24638:
            case 24639:
            case 24640:
            case 24641:
            case 24642:
            case 24643:
            case 24644:
            case 24645:
            case 24646:
            case 24647:
            case 24648:
            case 24649:
            case 24650:
            case 24651:
            case 24652:
            case 24653:
            case 24656:
            case 24657:
            case 24658:
            case 24660:
            case 24661:
            case 24662:
            case 24663:
            case 24664:

            case 24666:
            case 24667:
            case 24668:
            case 24669:
            case 24670:
            case 24671:
            case 24684:
            case 24685:
            case 24686:
            case 24687:
            case 24688:
            case 24689:
            case 24690:
            case 24691:
            case 24692:
            case 24693:
            case 24694:
            case 24695:
            case 24696:
            case 24697:
            case 24698:
            case 24699:
            case 24700:
            case 24701:
            case 24702:

            case 24867:
            case 24868:
            case 24875:
            case 24876:
            case 24883:
            case 24884:
            case 24891:
            case 24892:
            case 24899:
            case 24900:
            case 24907:
            case 24908:
            case 24913:
            case 24914:
            case 24925:
            case 24926:
            case 24951:
            case 24952:
            case 24953:
            case 24954:
            case 24955:
            case 24956:
            case 25402:
            case 25403:
            case 25405:
            case 25406:
            case 25407:
            case 25408:
            case 25409:
            case 25410:
            case 25411:
            case 25412:
            case 25413:
            case 25414:
            case 25415:
            case 25416:
            case 26145:
            case 26146:
            case 26147:
            case 26148:
            case 26401:
            case 26402:
            case 26403:
            case 26404:
            case 26405:
            case 26406:
            case 26407:
            case 26408:
            case 26409:
            case 26410:
            case 26411:
            case 26412:
            case 26413:
            case 26414:
            case 26415:
            case 26416:
            case 26417:
            case 26418:
            case 26657:
            case 26658:
            case 26659:
            case 26660:
            case 26661:
            case 26662:
            case 26663:
            case 26664:
            case 26665:

            case 28449:
            case 28450:
                return true;
        }
        return false;
    }

    /**
     * Picks a decoder by tag, reads that tag's payload from ArrayStream and stores the formatted
     * result in one field. Bytes read per decoder: one for readRateMax254, readFatScore,
     * readMuscleScore and read, two for readFloat_p1 and readFloat_p2, three for readTime_3bytes
     * and 48 for read24HFloatAsIn16. The remaining decoders take whatever NHelper.readInt16
     * consumes.
     */
    @SuppressLint("DefaultLocale")
    private void map(int tag, ByteArrayInputStream ArrayStream) throws IOException, ParseException, JSONException {
        switch (tag) {
            // Stride lengths use two decimals: raw 7512 gives "75.12".
            case 25402:
                StrideLengthWalking = Reader.readFloat_p2(ArrayStream);
                break;
            case 25403:
                StrideLengthRunning = Reader.readFloat_p2(ArrayStream);
                break;
            // Each of the twelve tags from here through StepsWalking carries 24 one-decimal
            // values. The ArrayList is stored through its toString, so the field holds text such
            // as "[1.2, 0.0, ...]" rather than one number.
            case 25405:
                ActivityEnergyExpRunning = (Reader.read24HFloatAsIn16(ArrayStream) + "");
                break;
            case 25406:
                ActivityEnergyExpWalking = (Reader.read24HFloatAsIn16(ArrayStream) + "");
                break;
            case 25407:
                ActivityEnergyExpLiving = (Reader.read24HFloatAsIn16(ArrayStream) + "");
                break;
            case 25408:
                RestingMetabolism = (Reader.read24HFloatAsIn16(ArrayStream) + "");
                break;
            case 25409:
                BurningFatRunning = (Reader.read24HFloatAsIn16(ArrayStream) + "");
                break;
            case 25410:
                BurningFatWalking = (Reader.read24HFloatAsIn16(ArrayStream) + "");
                break;
            case 25411:
                BurningFatLiving = (Reader.read24HFloatAsIn16(ArrayStream) + "");
                break;
            case 25412:
                TimeRunning = (Reader.read24HFloatAsIn16(ArrayStream) + "");
                break;
            case 25413:
                TimeWalking = (Reader.read24HFloatAsIn16(ArrayStream) + "");
                break;
            case 25414:
                TimeLiving = (Reader.read24HFloatAsIn16(ArrayStream) + "");
                break;
            case 25415:
                StepsRunning = (Reader.read24HFloatAsIn16(ArrayStream) + "");
                break;

            case 25416:
                StepsWalking = (Reader.read24HFloatAsIn16(ArrayStream) + "");
                break;
            // Height uses one decimal: raw 1753 gives "175.3".
            case 27198:
                Height = Reader.readFloat_p1(ArrayStream);
                break;
            // Only the clock part is kept: the Date from readTime_3bytes is printed as HH:mm:ss in
            // the default time zone, which is also the zone the Date was built in.
            case 27187:
                Date date = Reader.readTime_3bytes(ArrayStream);
                Time = new SimpleDateFormat("HH:mm:ss").format(date);
                break;
            // Weight uses two decimals, so raw 8250 gives "82.50". A 0xFFFF raw value gives
            // "Error", which toFString cannot turn into a number.
            case 24609:
                Weight = Reader.readFloat_p2(ArrayStream);
                break;
            case 24610:
                FatPercent = Reader.readFloat_p1(ArrayStream);
                break;
            // A count of days from 2000-01-01 becomes a yyyy-MM-dd string; raw 31 gives
            // "2000-02-01".
            case 27186:
                Date date2 = Reader.readDate_y2k(ArrayStream);
                Date = new SimpleDateFormat("yyyy-MM-dd").format(date2);
                break;
            // Figure and ActivityLevel keep the raw byte as a decimal number, or -1 if the stream
            // is already used up.
            case 27192:
                Figure = Reader.read(ArrayStream) + "";
                break;
            case 27195:
                ActivityLevel = Reader.read(ArrayStream) + "";
                break;
            case 24662:
                BMI = Reader.readFloat_p1(ArrayStream);
                break;
            // One-byte values where 255 is stored as "0", so a missing reading and a real zero
            // look the same.
            case 24688:
                BodyFatRate = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24617:
                BoneMass = Reader.readFloat_p2(ArrayStream);
                break;
            case 24694:
                BMIRate = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24615:
                kcalBMR = Reader.readBMR(ArrayStream);
                break;
            case 24616:
                MetabolicAge = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24613:
                VisceralFatRating = Reader.readFloat_p1(ArrayStream);
                break;
            case 24701:
                VisceralRate = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24619:
                BodyWaterPercent = Reader.readFloat_p1(ArrayStream);
                break;
            // Muscle scores are sign-and-magnitude bytes: 0x83 gives "-3", 0x05 gives "5" and 0xFF
            // gives "0".
            case 24612:
                MuscleMassScore = Reader.readMuscleScore(ArrayStream) + "";
                break;
            case 24629:
                RightLegMuscleScore = Reader.readMuscleScore(ArrayStream) + "";
                break;
            case 24635:
                LeftLegMuscleScore = Reader.readMuscleScore(ArrayStream) + "";
                break;
            case 24641:
                RightArmMuscleScore = Reader.readMuscleScore(ArrayStream) + "";
                break;
            case 24647:
                LeftArmMuscleScore = Reader.readMuscleScore(ArrayStream) + "";
                break;
            case 24653:
                TrunkMucleScore = Reader.readMuscleScore(ArrayStream) + "";
                break;
            case 24695:
                MuscleMassJudgement = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24696:
                MuscleMassJudgementRF = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24697:
                MuscleMassJudgementLF = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24698:
                MuscleMassJudgementRA = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24699:
                MuscleMassJudgementLA = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24700:
                MuscleMassJudgementTrunk = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24611:
                MuscleMass = Reader.readFloat_p2(ArrayStream);
                break;
            case 24627:
                RightLegMuscle = Reader.readFloat_p2(ArrayStream);
                break;
            case 24633:
                LeftLegMuscle = Reader.readFloat_p2(ArrayStream);
                break;
            case 24639:
                RightArmMuscle = Reader.readFloat_p2(ArrayStream);
                break;
            case 24645:
                LeftArmMuscleMass = Reader.readFloat_p2(ArrayStream);
                break;
            case 24651:
                TrunkMuscleMass = Reader.readFloat_p2(ArrayStream);
                break;
            // Impedances use one decimal and take their sign from the top bit; readImpedance
            // traces the negative case. The R and X fields share this decoder and differ only by
            // tag.
            case 24899:
                LeftArm50kR = Reader.readImpedance(ArrayStream);
                break;
            case 24891:
                RightArm50kR = Reader.readImpedance(ArrayStream);
                break;
            case 24883:
                LeftLeg50kR = Reader.readImpedance(ArrayStream);
                break;
            case 24875:
                RightLeg50kR = Reader.readImpedance(ArrayStream);
                break;
            case 24867:
                LeftSide50kR = Reader.readImpedance(ArrayStream);
                break;
            case 26401:
                RightSide50kR = Reader.readImpedance(ArrayStream);
                break;
            case 26402:
                BothArm50kR = Reader.readImpedance(ArrayStream);
                break;
            case 24907:
                BothLeg50kR = Reader.readImpedance(ArrayStream);
                break;
            case 24900:
                LeftArm50kX = Reader.readImpedance(ArrayStream);
                break;
            case 24892:
                RightArm50kX = Reader.readImpedance(ArrayStream);
                break;
            case 24884:
                LeftLeg50kX = Reader.readImpedance(ArrayStream);
                break;
            case 24876:
                RightLeg50kX = Reader.readImpedance(ArrayStream);
                break;
            case 24868:
                LeftSide50kX = Reader.readImpedance(ArrayStream);
                break;
            case 26403:
                RightSide50kX = Reader.readImpedance(ArrayStream);
                break;
            case 26404:
                BothArm50kX = Reader.readImpedance(ArrayStream);
                break;
            case 24908:
                BothLeg50kX = Reader.readImpedance(ArrayStream);
                break;
            case 26405:
                LeftArm6k25R = Reader.readImpedance(ArrayStream);
                break;
            case 26406:
                RightArm6k25R = Reader.readImpedance(ArrayStream);
                break;
            case 26407:
                LeftLeg6k25R = Reader.readImpedance(ArrayStream);
                break;
            case 26408:
                RightLeg6k25R = Reader.readImpedance(ArrayStream);
                break;
            case 26409:
                LeftSide6k25R = Reader.readImpedance(ArrayStream);
                break;
            case 26410:
                RightSide6k25R = Reader.readImpedance(ArrayStream);
                break;
            case 26411:
                BothArm6k25R = Reader.readImpedance(ArrayStream);
                break;
            case 24914:
                BothLeg6k25R = Reader.readImpedance(ArrayStream);
                break;
            case 26412:
                LeftArm6k25X = Reader.readImpedance(ArrayStream);
                break;
            case 26413:
                RightArm6k25X = Reader.readImpedance(ArrayStream);
                break;
            case 26414:
                LeftLeg6k25X = Reader.readImpedance(ArrayStream);
                break;
            case 26415:
                RightLeg6k25X = Reader.readImpedance(ArrayStream);
                break;
            case 26416:
                LeftSide6k25X = Reader.readImpedance(ArrayStream);
                break;
            case 26417:
                RightSide6k25X = Reader.readImpedance(ArrayStream);
                break;
            case 26418:
                BothArm6k25X = Reader.readImpedance(ArrayStream);
                break;
            case 24913:
                BothLeg6k25X = Reader.readImpedance(ArrayStream);
                break;
            // Temperature and WeightZero are stored as whole numbers with no 0xFFFF check.
            case 28449:
                Temperature = Reader.readTemperature(ArrayStream) + "";
                break;

            case 28450:
                WeightZero = Reader.readTemperature(ArrayStream) + "";
                break;
            case 24624:
                RightLegFatRate = Reader.readFloat_p1(ArrayStream);
                break;
            case 24630:
                LeftLegFatRate = Reader.readFloat_p1(ArrayStream);
                break;
            case 24636:
                RightArmFatRate = Reader.readFloat_p1(ArrayStream);
                break;
            case 24642:
                LeftArmFatRate = Reader.readFloat_p1(ArrayStream);
                break;
            case 24648:
                TrunkFatRate = Reader.readFloat_p1(ArrayStream);
                break;
            // These five fat-mass fields are single bytes read through readRateMax254, so they
            // hold whole numbers with 255 shown as "0".
            case 24689:
                RightLegFatMass = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24690:
                LeftLegFatMass = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24691:
                RightArmFatMass = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24692:
                LeftArmFatMass = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24693:
                TrunkFatMass = Reader.readRateMax254(ArrayStream) + "";
                break;
            // BMRRate turns 0xFFFF into "0" rather than "Error".
            case 24623:
                BMRRate = Reader.readIntMax65K(ArrayStream) + "";
                break;
            // MuscleQuality and MuscleQualityRate can also be written by the Tag.parse branch of
            // parse; whichever item comes later in the buffer wins.
            case 24667:
                MuscleQuality = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24668:
                MuscleQualityLA = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24669:
                MuscleQualityRA = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24670:
                MuscleQualityLF = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24671:
                MuscleQualityRF = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24702:
                MuscleQualityRate = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 26145:
                MuscleQualityRateLA = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 26146:
                MuscleQualityRateRA = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 26147:
                MuscleQualityRateLF = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 26148:
                MuscleQualityRateRF = Reader.readRateMax254(ArrayStream) + "";
                break;
            // Two-decimal values read through NHelper.readInt16 with no 0xFFFF check: raw 3520
            // gives "35.20".
            case 24618:
                BodyWaterMass = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 24621:
                BodyFfm = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 24625:
                BodyFatMassRightFoot = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 24626:
                BodyFfmRightFoot = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 24631:
                BodyFatMassLeftFoot = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 24632:
                BodyFfmLeftFoot = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 24637:
                BodyFatMassRightArm = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 24638:
                BodyFfmRightArm = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 24643:
                BodyFatMassLeftArm = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 24644:
                BodyFfmLeftArm = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 24649:
                BodyFatMassTrunk = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 24650:
                BodyFfmTrunk = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 24656:
                BodyFatMass = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 24657:
                EcwMass = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 24661:
                IcwMass = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 24663:
                StandardWeight = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 26657:
                Protein = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            case 26659:
                StandardMuscleMass = Reader.readDeviceSpecificInt16(ArrayStream);
                break;
            // LegPoint keeps the raw 16-bit value without scaling.
            case 24622:
                LegPoint = Reader.readInt16(ArrayStream) + "";
                break;
            // Fat scores and the two balance values are sign-and-magnitude bytes. Here 0xFF
            // becomes "-127", whereas readMuscleScore would give "0".
            case 24628:
                BodyFatScoreRightFoot = Reader.readFatScore(ArrayStream) + "";
                break;
            case 24634:
                BodyFatScoreLeftFoot = Reader.readFatScore(ArrayStream) + "";
                break;
            case 24640:
                BodyFatScoreRightArm = Reader.readFatScore(ArrayStream) + "";
                break;
            case 24646:
                BodyFatScoreLeftArm = Reader.readFatScore(ArrayStream) + "";
                break;
            case 24652:
                BodyFatScoreTrunk = Reader.readFatScore(ArrayStream) + "";
                break;
            case 24925:
                BalanceArm = Reader.readFatScore(ArrayStream) + "";
                break;
            case 24926:
                BalanceLeg = Reader.readFatScore(ArrayStream) + "";
                break;
            // Ecw and the four Sal values use one decimal, with 0xFFFF giving "Error".
            case 24658:
                Ecw = Reader.readFloat_p1(ArrayStream);
                break;
            case 26662:
                SalMmh = Reader.readFloat_p1(ArrayStream);
                break;
            case 26663:
                SalMmbw = Reader.readFloat_p1(ArrayStream);
                break;
            case 26664:
                SalAsmh = Reader.readFloat_p1(ArrayStream);
                break;
            case 26665:
                SalAsmbw = Reader.readFloat_p1(ArrayStream);
                break;
            case 24660:
                DailycaloricIntake = Reader.readBMR(ArrayStream);
                break;
            case 24666:
                BoneMassJudgement = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24684:
                AthleteIndex = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24685:
                AthleteJudgement = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24686:
                EpPulse = Reader.readRateMax254(ArrayStream) + "";
                break;
            case 24687:
                EpPulseState = Reader.readRateMax254(ArrayStream) + "";
                break;
            // Phase values reuse the signed one-decimal impedance decoder.
            case 24951:
                PhaseLeftBodyKhz = Reader.readImpedance(ArrayStream);
                break;
            case 24952:
                PhaseRightFootKhz = Reader.readImpedance(ArrayStream);
                break;
            case 24953:
                PhaseLeftFootKhz = Reader.readImpedance(ArrayStream);
                break;
            case 24954:
                PhaseRightArmKhz = Reader.readImpedance(ArrayStream);
                break;
            case 24955:
                PhaseLeftArmKhz = Reader.readImpedance(ArrayStream);
                break;
            case 24956:
                PhaseFootKhz = Reader.readImpedance(ArrayStream);
                break;
            case 26660:
                PhaseRightBodyKhz = Reader.readImpedance(ArrayStream);
                break;
            case 26661:
                PhaseArmsKhz = Reader.readImpedance(ArrayStream);
                break;

            // Replaces the "0" default only when this tag is present; it uses two decimals, unlike
            // SalAsmh.
            case 24664:
                SalAsmh2 = Reader.readFloat_p2(ArrayStream);
                break;

            case 26658:
                StandartFat = Reader.readFloat_p2(ArrayStream);
                break;

            // Reached only for a tag that checkTag accepts but that has no case here. Nothing is
            // read, so the stream does not move past that tag's payload.
            default:
                Log.d(TAG, "map: no tag...");
                break;
        }
    }

    /**
     * Builds the export JSON. It derives fat mass, fat-free mass, a water split and BMb from the
     * decoded strings, writes a fixed set of keys into jsonObject and returns its text. Weight,
     * FatPercent, MuscleMass, BodyWaterPercent and kcalBMR must hold numbers. If any is null or
     * "Error", Double.valueOf throws before any key is written, and nothing here catches it.
     */
    public String toFString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // DateTime and MeasureDate carry the device clock at the moment of this call, not the Date
        // and Time decoded from the record.
        String currentDateandTime = sdf.format(new Date());
        // Fat mass is weight times percent over 100: Weight "80.00" with FatPercent "25.0" gives
        // 20.0.
        String FatMass = String.valueOf(Double.valueOf(Weight) / 100 * Double.valueOf(FatPercent));
        // Muscle mass as a percentage of fat mass: MuscleMass "55.00" with the 20.0 above gives
        // 275.0. A zero fat mass yields Infinity or NaN rather than an exception, because this is
        // double division.
        String MuscleScore = String.valueOf((Double.valueOf(MuscleMass) * 100) / Double.valueOf(FatMass));
        // Fat-free mass is weight minus fat mass: 80.0 - 20.0 = 60.0.
        String FFM = String.valueOf(Double.valueOf(Weight) - Double.valueOf(FatMass));
        // Total water is weight times water percent over 100: Weight "80.00" at "50.0" gives 40.0.
        String TotalBodyWater = String.valueOf((Double.valueOf(Weight) / 100) * Double.valueOf(BodyWaterPercent));
        // Water is split two thirds to one third. A total of 40.0 gives about 26.67 here and 13.33
        // for the extracellular value below, printed with full double precision.
        String IntercellularWater = String.valueOf((Double.valueOf(TotalBodyWater) / 3) * 2);
        String ExtraCullularWater = String.valueOf(Double.valueOf(TotalBodyWater) / 3);
        // kcalBMR times 4.184, the kilocalorie-to-kilojoule factor: "1600" gives about 6694.4.
        String BMb = String.valueOf(Double.valueOf(kcalBMR) * 4.184);
        try {
            // Keys with no source in the record are written as empty strings or "0", so they
            // appear on every call.
            jsonObject.put("Age", "");
            jsonObject.put("BodyType", "");
            jsonObject.put("Clothes", "");
            jsonObject.put("DeviceID", "");
            jsonObject.put("Gender", "");
            jsonObject.put("IDNumber", "");
            jsonObject.put("MemberID", "");
            jsonObject.put("Model", "");
            jsonObject.put("SpecialistID", "");
            // Keys fed from decoded fields depend on those fields being set: org.json's put with a
            // null value removes the key, so a reading whose tag never arrived is absent from the
            // output.
            jsonObject.put("BasalMetabolism", MetabolicAge);
            jsonObject.put("BMb", BMb);
            jsonObject.put("BMI", BMI);
            jsonObject.put("BMRB", kcalBMR);
            jsonObject.put("BodyWaterRate", BodyWaterPercent);
            jsonObject.put("BoneMass", BoneMass);
            jsonObject.put("BothArm50kR", BothArm50kR);
            jsonObject.put("BothArm50kX", BothArm50kX);
            jsonObject.put("BothArm6k25R", BothArm6k25R);
            jsonObject.put("BothArm6k25X", BothArm6k25X);
            // Frequencies the record does not supply get a fixed "0". Only the 50k and 6k25
            // impedances come from decoded fields.
            jsonObject.put("BothLeg1000kR", "0");
            jsonObject.put("BothLeg1000kX", "0");
            jsonObject.put("BothLeg1kR", "0");
            jsonObject.put("BothLeg1kX", "0");
            jsonObject.put("BothLeg250kR", "0");
            jsonObject.put("BothLeg250kX", "0");
            jsonObject.put("BothLeg500kR", "0");
            jsonObject.put("BothLeg500kX", "0");
            jsonObject.put("BothLeg50kR", BothLeg50kR);
            jsonObject.put("BothLeg50kX", BothLeg50kX);
            jsonObject.put("BothLeg5kR", "0");
            jsonObject.put("BothLeg5kX", "0");
            jsonObject.put("BothLeg6k25R", BothLeg6k25R);
            jsonObject.put("BothLeg6k25X", BothLeg6k25X);
            jsonObject.put("CheckSum", "0");
            jsonObject.put("DateTime", currentDateandTime);
            jsonObject.put("ECWTBWRate", "0");
            jsonObject.put("ExtracellularWater", ExtraCullularWater);
            jsonObject.put("FatMass", FatMass);
            jsonObject.put("FatRate", FatPercent);
            jsonObject.put("FFM", FFM);
            jsonObject.put("Height", Height);
            jsonObject.put("ImportTarget", "0");
            jsonObject.put("IntercellularWater", IntercellularWater);
            jsonObject.put("IsDeleted", "0");
            jsonObject.put("LeftArm1000kR", "0");
            jsonObject.put("LeftArm1000kX", "0");
            jsonObject.put("LeftArm1kR", "0");
            jsonObject.put("LeftArm1kX", "0");
            jsonObject.put("LeftArm250kR", "0");
            jsonObject.put("LeftArm250kX", "0");
            jsonObject.put("LeftArm500kR", "0");
            jsonObject.put("LeftArm500kX", "0");
            jsonObject.put("LeftArm50kR", LeftArm50kR);
            jsonObject.put("LeftArm50kX", LeftArm50kX);
            jsonObject.put("LeftArm5kR", "0");
            jsonObject.put("LeftArm5kX", "0");
            jsonObject.put("LeftArm6k25R", LeftArm6k25R);
            jsonObject.put("LeftArm6k25X", LeftArm6k25X);
            jsonObject.put("LeftArmFatMass", LeftArmFatMass);
            jsonObject.put("LeftArmFatRate", LeftArmFatRate);
            jsonObject.put("LeftArmFatScore", "0");
            // Limb FFM keys take the two-decimal BodyFfm fields, while the limb FatMass keys take
            // the one-byte readRateMax254 fields.
            jsonObject.put("LeftArmFFM", BodyFfmLeftArm);
            jsonObject.put("LeftArmMuscleMass", LeftArmMuscleMass);
            jsonObject.put("LeftArmMuscleScore", LeftArmMuscleScore);
            jsonObject.put("LeftLeg1000kR", "0");
            jsonObject.put("LeftLeg1000kX", "0");
            jsonObject.put("LeftLeg1kR", "0");
            jsonObject.put("LeftLeg1kX", "0");
            jsonObject.put("LeftLeg250kR", "0");
            jsonObject.put("LeftLeg250kX", "0");
            jsonObject.put("LeftLeg500kR", "0");
            jsonObject.put("LeftLeg500kX", "0");
            jsonObject.put("LeftLeg50kR", LeftLeg50kR);
            jsonObject.put("LeftLeg50kX", LeftLeg50kX);
            jsonObject.put("LeftLeg5kR", "0");
            jsonObject.put("LeftLeg5kX", "0");
            jsonObject.put("LeftLeg6k25R", LeftLeg6k25R);
            jsonObject.put("LeftLeg6k25X", LeftLeg6k25X);
            jsonObject.put("LeftLegFatMass", LeftLegFatMass);
            jsonObject.put("LeftLegFatRate", LeftLegFatRate);
            jsonObject.put("LeftLegFatScore", "0");
            jsonObject.put("LeftLegFFM", BodyFfmLeftFoot);
            jsonObject.put("LeftLegMuscle", LeftLegMuscle);
            jsonObject.put("LeftLegMuscleScore", LeftLegMuscleScore);
            jsonObject.put("LeftSide1000kR", "0");
            jsonObject.put("LeftSide1000kX", "0");
            jsonObject.put("LeftSide1kR", "0");
            jsonObject.put("LeftSide1kX", "0");
            jsonObject.put("LeftSide250kR", "0");
            jsonObject.put("LeftSide250kX", "0");
            jsonObject.put("LeftSide500kR", "0");
            jsonObject.put("LeftSide500kX", "0");
            jsonObject.put("LeftSide50kR", LeftSide50kR);
            jsonObject.put("LeftSide50kX", LeftSide50kX);
            jsonObject.put("LeftSide5kR", "0");
            jsonObject.put("LeftSide5kX", "0");
            jsonObject.put("LeftSide6k25R", LeftSide6k25R);
            jsonObject.put("LeftSide6k25X", LeftSide6k25X);
            jsonObject.put("ManuelIdeals", "0");
            jsonObject.put("MeasureDate", currentDateandTime);
            jsonObject.put("MuscleMass", MuscleMass);
            jsonObject.put("MuscleScore", MuscleScore);
            jsonObject.put("NoBody", "0");
            jsonObject.put("Obesity", "0");
            jsonObject.put("PhaseLAM", "0");
            jsonObject.put("PhaseLBD", "0");
            jsonObject.put("PhaseLLG", "0");
            jsonObject.put("PhaseRAM", "0");
            jsonObject.put("PhaseRRG", "0");
            jsonObject.put("PhaseWLG", "0");
            jsonObject.put("RightArm1000kR", "0");
            jsonObject.put("RightArm1000kX", "0");
            jsonObject.put("RightArm1kR", "0");
            jsonObject.put("RightArm1kX", "0");
            jsonObject.put("RightArm250kR", "0");
            jsonObject.put("RightArm250kX", "0");
            jsonObject.put("RightArm500kR", "0");
            jsonObject.put("RightArm500kX", "0");
            jsonObject.put("RightArm50kR", RightArm50kR);
            jsonObject.put("RightArm50kX", RightArm50kX);
            jsonObject.put("RightArm5kR", "0");
            jsonObject.put("RightArm5kX", "0");
            jsonObject.put("RightArm6k25R", RightArm6k25R);
            jsonObject.put("RightArm6k25X", RightArm6k25X);
            jsonObject.put("RightArmFatMass", RightArmFatMass);
            jsonObject.put("RightArmFatRate", RightArmFatRate);
            jsonObject.put("RightArmFatScore", "0");
            jsonObject.put("RightArmFFM", BodyFfmRightArm);
            jsonObject.put("RightArmMuscle", RightArmMuscle);
            jsonObject.put("RightArmMuscleScore", RightArmMuscleScore);
            jsonObject.put("RightLeg1000kR", "0");
            jsonObject.put("RightLeg1000kX", "0");
            jsonObject.put("RightLeg1kR", "0");
            jsonObject.put("RightLeg1kX", "0");
            jsonObject.put("RightLeg250kR", "0");
            jsonObject.put("RightLeg250kX", "0");
            jsonObject.put("RightLeg500kR", "0");
            jsonObject.put("RightLeg500kX", "0");
            jsonObject.put("RightLeg50kR", RightLeg50kR);
            jsonObject.put("RightLeg50kX", RightLeg50kX);
            jsonObject.put("RightLeg5kR", "0");
            jsonObject.put("RightLeg5kX", "0");
            jsonObject.put("RightLeg6k25R", RightLeg6k25R);
            jsonObject.put("RightLeg6k25X", RightLeg6k25X);
            jsonObject.put("RightLegFatMass", RightLegFatMass);
            jsonObject.put("RightLegFatRate", RightLegFatRate);
            jsonObject.put("RightLegFatScore", "0");
            jsonObject.put("RightLegFFM", BodyFfmRightFoot);
            jsonObject.put("RightLegMuscle", RightLegMuscle);
            jsonObject.put("RightLegMuscleScore", RightLegMuscleScore);
            jsonObject.put("RightSide50kR", RightSide50kR);
            jsonObject.put("RightSide50kX", RightSide50kX);
            jsonObject.put("RightSide6k25R", RightSide6k25R);
            jsonObject.put("RightSide6k25X", RightSide6k25X);
            jsonObject.put("RohlerIndex", "0");
            jsonObject.put("StandartWeight", "0");
            // Status is always "1" and every FatScore key is always "0"; the decoded BodyFatScore
            // fields are not exported.
            jsonObject.put("Status", "1");
            jsonObject.put("TotalBodyWater", TotalBodyWater);
            jsonObject.put("TrunkFatMass", TrunkFatMass);
            jsonObject.put("TrunkFatRate", TrunkFatRate);
            jsonObject.put("TrunkFatScore", "0");
            jsonObject.put("TrunkFFM", BodyFfmTrunk);
            jsonObject.put("TrunkMucleScore", TrunkMucleScore);
            jsonObject.put("TrunkMuscleMass", TrunkMuscleMass);
            jsonObject.put("VisceralFatRate", VisceralFatRating);
            jsonObject.put("Weight", Weight);
        } catch (JSONException e) {
            // After a JSONException the keys put so far remain, and the method still returns the
            // partial object.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Multi-line dump of the decoded fields for logging. Unset fields print as "null" and the
     * 24-value fields print as bracketed lists. The values derived in toFString are not included.
     */
    @Override
    public String toString() {
        return "" +
                "\nWeight: " + Weight +
                "\nFatPercent: " + FatPercent +
                "\nDate: " + Date +
                "\nTime: " + Time +
                "\nFigure: " + Figure +
                "\nHeight: " + Height +
                "\nActivityLevel: " + ActivityLevel +
                "\nBMI: " + BMI +
                "\nBodyFatRate: " + BodyFatRate +
                "\nBoneMass: " + BoneMass +
                "\nBMIRate: " + BMIRate +
                "\nkcalBMR: " + kcalBMR +
                "\nMetabolicAge: " + MetabolicAge +
                "\nVisceralFatRating: " + VisceralFatRating +
                "\nVisceralRate: " + VisceralRate +
                "\nBodyWaterPercent: " + BodyWaterPercent +
                "\nMuscleMassScore: " + MuscleMassScore +
                "\nRightLegMuscleScore: " + RightLegMuscleScore +
                "\nLeftLegMuscleScore: " + LeftLegMuscleScore +
                "\nRightArmMuscleScore: " + RightArmMuscleScore +
                "\nLeftArmMuscleScore: " + LeftArmMuscleScore +
                "\nTrunkMucleScore: " + TrunkMucleScore +
                "\nMuscleMassJudgement: " + MuscleMassJudgement +
                "\nMuscleMassJudgementRF: " + MuscleMassJudgementRF +
                "\nMuscleMassJudgementLF: " + MuscleMassJudgementLF +
                "\nMuscleMassJudgementRA: " + MuscleMassJudgementRA +
                "\nMuscleMassJudgementLA: " + MuscleMassJudgementLA +
                "\nMuscleMassJudgementTrunk: " + MuscleMassJudgementTrunk +
                "\nMuscleMass: " + MuscleMass +
                "\nRightLegMuscle: " + RightLegMuscle +
                "\nLeftLegMuscle: " + LeftLegMuscle +
                "\nRightArmMuscle: " + RightArmMuscle +
                "\nLeftArmMuscleMass: " + LeftArmMuscleMass +
                "\nTrunkMuscleMass: " + TrunkMuscleMass +
                "\nLeftArm50kR: " + LeftArm50kR +
                "\nRightArm50kR: " + RightArm50kR +
                "\nLeftLeg50kR: " + LeftLeg50kR +
                "\nRightLeg50kR: " + RightLeg50kR +
                "\nLeftSide50kR: " + LeftSide50kR +
                "\nRightSide50kR: " + RightSide50kR +
                "\nBothArm50kR: " + BothArm50kR +
                "\nBothLeg50kR: " + BothLeg50kR +
                "\nLeftArm50kX: " + LeftArm50kX +
                "\nRightArm50kX: " + RightArm50kX +
                "\nLeftLeg50kX: " + LeftLeg50kX +
                "\nRightLeg50kX: " + RightLeg50kX +
                "\nLeftSide50kX: " + LeftSide50kX +
                "\nRightSide50kX: " + RightSide50kX +
                "\nBothArm50kX: " + BothArm50kX +
                "\nBothLeg50kX: " + BothLeg50kX +
                "\nLeftArm6k25R: " + LeftArm6k25R +
                "\nRightArm6k25R: " + RightArm6k25R +
                "\nLeftLeg6k25R: " + LeftLeg6k25R +
                "\nRightLeg6k25R: " + RightLeg6k25R +
                "\nLeftSide6k25R: " + LeftSide6k25R +
                "\nRightSide6k25R: " + RightSide6k25R +
                "\nBothArm6k25R: " + BothArm6k25R +
                "\nBothLeg6k25R: " + BothLeg6k25R +
                "\nLeftArm6k25X: " + LeftArm6k25X +
                "\nRightArm6k25X: " + RightArm6k25X +
                "\nLeftLeg6k25X: " + LeftLeg6k25X +
                "\nRightLeg6k25X: " + RightLeg6k25X +
                "\nLeftSide6k25X: " + LeftSide6k25X +
                "\nRightSide6k25X: " + RightSide6k25X +
                "\nBothArm6k25X: " + BothArm6k25X +
                "\nBothLeg6k25X: " + BothLeg6k25X +
                "\nTemperature: " + Temperature +
                "\nWeightZero: " + WeightZero +
                "\nRightLegFatRate: " + RightLegFatRate +
                "\nLeftLegFatRate: " + LeftLegFatRate +
                "\nRightArmFatRate: " + RightArmFatRate +
                "\nLeftArmFatRate: " + LeftArmFatRate +
                "\nTrunkFatRate: " + TrunkFatRate +
                "\nRightLegFatMass: " + RightLegFatMass +
                "\nLeftLegFatMass: " + LeftLegFatMass +
                "\nRightArmFatMass: " + RightArmFatMass +
                "\nLeftArmFatMass: " + LeftArmFatMass +
                "\nTrunkFatMass: " + TrunkFatMass +
                "\nBMRRate: " + BMRRate +
                "\nMuscleQuality: " + MuscleQuality +
                "\nMuscleQualityLA: " + MuscleQualityLA +
                "\nMuscleQualityRA: " + MuscleQualityRA +
                "\nMuscleQualityLF: " + MuscleQualityLF +
                "\nMuscleQualityRF: " + MuscleQualityRF +
                "\nMuscleQualityRate: " + MuscleQualityRate +
                "\nMuscleQualityRateLA: " + MuscleQualityRateLA +
                "\nMuscleQualityRateRA: " + MuscleQualityRateRA +
                "\nMuscleQualityRateLF: " + MuscleQualityRateLF +
                "\nMuscleQualityRateRF: " + MuscleQualityRateRF +
                "\nBodyWaterMass: " + BodyWaterMass +
                "\nBodyFfm: " + BodyFfm +
                "\nBodyFatMassRightFoot: " + BodyFatMassRightFoot +
                "\nBodyFfmRightFoot: " + BodyFfmRightFoot +
                "\nBodyFatMassLeftFoot: " + BodyFatMassLeftFoot +
                "\nBodyFfmLeftFoot: " + BodyFfmLeftFoot +
                "\nBodyFatMassRightArm: " + BodyFatMassRightArm +
                "\nBodyFfmRightArm: " + BodyFfmRightArm +
                "\nBodyFatMassLeftArm: " + BodyFatMassLeftArm +
                "\nBodyFfmLeftArm: " + BodyFfmLeftArm +
                "\nBodyFatMassTrunk: " + BodyFatMassTrunk +
                "\nBodyFfmTrunk: " + BodyFfmTrunk +
                "\nBodyFatMass: " + BodyFatMass +
                "\nEcwMass: " + EcwMass +
                "\nIcwMass: " + IcwMass +
                "\nStandardWeight: " + StandardWeight +
                "\nProtein: " + Protein +
                "\nStandardMuscleMass: " + StandardMuscleMass +
                "\nLegPoint: " + LegPoint +
                "\nBodyFatScoreRightFoot: " + BodyFatScoreRightFoot +
                "\nBodyFatScoreLeftFoot: " + BodyFatScoreLeftFoot +
                "\nBodyFatScoreRightArm: " + BodyFatScoreRightArm +
                "\nBodyFatScoreLeftArm: " + BodyFatScoreLeftArm +
                "\nBodyFatScoreTrunk: " + BodyFatScoreTrunk +
                "\nBalanceArm: " + BalanceArm +
                "\nBalanceLeg: " + BalanceLeg +
                "\nEcw: " + Ecw +
                "\nSalMmh: " + SalMmh +
                "\nSalMmbw: " + SalMmbw +
                "\nSalAsmh: " + SalAsmh +
                "\nSalAsmbw: " + SalAsmbw +
                "\nDailycaloricIntake: " + DailycaloricIntake +
                "\nBoneMassJudgement: " + BoneMassJudgement +
                "\nAthleteIndex: " + AthleteIndex +
                "\nAthleteJudgement: " + AthleteJudgement +
                "\nEpPulse: " + EpPulse +
                "\nEpPulseState: " + EpPulseState +
                "\nPhaseLeftBodyKhz: " + PhaseLeftBodyKhz +
                "\nPhaseRightFootKhz: " + PhaseRightFootKhz +
                "\nPhaseLeftFootKhz: " + PhaseLeftFootKhz +
                "\nPhaseRightArmKhz: " + PhaseRightArmKhz +
                "\nPhaseLeftArmKhz: " + PhaseLeftArmKhz +
                "\nPhaseFootKhz: " + PhaseFootKhz +
                "\nPhaseRightBodyKhz: " + PhaseRightBodyKhz +
                "\nPhaseArmsKhz: " + PhaseArmsKhz +
                "\nStrideLengthWalking: " + StrideLengthWalking +
                "\nStrideLengthRunning: " + StrideLengthRunning +
                "\nActivityEnergyExpRunning: " + ActivityEnergyExpRunning +
                "\nActivityEnergyExpWalking: " + ActivityEnergyExpWalking +
                "\nActivityEnergyExpLiving: " + ActivityEnergyExpLiving +
                "\nRestingMetabolism: " + RestingMetabolism +
                "\nBurningFatRunning: " + BurningFatRunning +
                "\nBurningFatWalking: " + BurningFatWalking +
                "\nBurningFatLiving: " + BurningFatLiving +
                "\nTimeRunning: " + TimeRunning +
                "\nTimeWalking: " + TimeWalking +
                "\nTimeLiving: " + TimeLiving +
                "\nStepsRunning: " + StepsRunning +
                "\nStepsWalking: " + StepsWalking +
                "\nStandartFat: " + StandartFat +
                "\nSalAsmh2: " + SalAsmh2;
    }

    /**
     * Same listing as toString but separated by <br>, so each reading shows on its own line when
     * the text is placed in HTML. Values are inserted as they are.
     */
    String toJsString() {
        return "" +
                "<br>Weight: " + Weight +
                "<br>FatPercent: " + FatPercent +
                "<br>Date: " + Date +
                "<br>Time: " + Time +
                "<br>Figure: " + Figure +
                "<br>Height: " + Height +
                "<br>ActivityLevel: " + ActivityLevel +
                "<br>BMI: " + BMI +
                "<br>BodyFatRate: " + BodyFatRate +
                "<br>BoneMass: " + BoneMass +
                "<br>BMIRate: " + BMIRate +
                "<br>kcalBMR: " + kcalBMR +
                "<br>MetabolicAge: " + MetabolicAge +
                "<br>VisceralFatRating: " + VisceralFatRating +
                "<br>VisceralRate: " + VisceralRate +
                "<br>BodyWaterPercent: " + BodyWaterPercent +
                "<br>MuscleMassScore: " + MuscleMassScore +
                "<br>RightLegMuscleScore: " + RightLegMuscleScore +
                "<br>LeftLegMuscleScore: " + LeftLegMuscleScore +
                "<br>RightArmMuscleScore: " + RightArmMuscleScore +
                "<br>LeftArmMuscleScore: " + LeftArmMuscleScore +
                "<br>TrunkMucleScore: " + TrunkMucleScore +
                "<br>MuscleMassJudgement: " + MuscleMassJudgement +
                "<br>MuscleMassJudgementRF: " + MuscleMassJudgementRF +
                "<br>MuscleMassJudgementLF: " + MuscleMassJudgementLF +
                "<br>MuscleMassJudgementRA: " + MuscleMassJudgementRA +
                "<br>MuscleMassJudgementLA: " + MuscleMassJudgementLA +
                "<br>MuscleMassJudgementTrunk: " + MuscleMassJudgementTrunk +
                "<br>MuscleMass: " + MuscleMass +
                "<br>RightLegMuscle: " + RightLegMuscle +
                "<br>LeftLegMuscle: " + LeftLegMuscle +
                "<br>RightArmMuscle: " + RightArmMuscle +
                "<br>LeftArmMuscleMass: " + LeftArmMuscleMass +
                "<br>TrunkMuscleMass: " + TrunkMuscleMass +
                "<br>LeftArm50kR: " + LeftArm50kR +
                "<br>RightArm50kR: " + RightArm50kR +
                "<br>LeftLeg50kR: " + LeftLeg50kR +
                "<br>RightLeg50kR: " + RightLeg50kR +
                "<br>LeftSide50kR: " + LeftSide50kR +
                "<br>RightSide50kR: " + RightSide50kR +
                "<br>BothArm50kR: " + BothArm50kR +
                "<br>BothLeg50kR: " + BothLeg50kR +
                "<br>LeftArm50kX: " + LeftArm50kX +
                "<br>RightArm50kX: " + RightArm50kX +
                "<br>LeftLeg50kX: " + LeftLeg50kX +
                "<br>RightLeg50kX: " + RightLeg50kX +
                "<br>LeftSide50kX: " + LeftSide50kX +
                "<br>RightSide50kX: " + RightSide50kX +
                "<br>BothArm50kX: " + BothArm50kX +
                "<br>BothLeg50kX: " + BothLeg50kX +
                "<br>LeftArm6k25R: " + LeftArm6k25R +
                "<br>RightArm6k25R: " + RightArm6k25R +
                "<br>LeftLeg6k25R: " + LeftLeg6k25R +
                "<br>RightLeg6k25R: " + RightLeg6k25R +
                "<br>LeftSide6k25R: " + LeftSide6k25R +
                "<br>RightSide6k25R: " + RightSide6k25R +
                "<br>BothArm6k25R: " + BothArm6k25R +
                "<br>BothLeg6k25R: " + BothLeg6k25R +
                "<br>LeftArm6k25X: " + LeftArm6k25X +
                "<br>RightArm6k25X: " + RightArm6k25X +
                "<br>LeftLeg6k25X: " + LeftLeg6k25X +
                "<br>RightLeg6k25X: " + RightLeg6k25X +
                "<br>LeftSide6k25X: " + LeftSide6k25X +
                "<br>RightSide6k25X: " + RightSide6k25X +
                "<br>BothArm6k25X: " + BothArm6k25X +
                "<br>BothLeg6k25X: " + BothLeg6k25X +
                "<br>Temperature: " + Temperature +
                "<br>WeightZero: " + WeightZero +
                "<br>RightLegFatRate: " + RightLegFatRate +
                "<br>LeftLegFatRate: " + LeftLegFatRate +
                "<br>RightArmFatRate: " + RightArmFatRate +
                "<br>LeftArmFatRate: " + LeftArmFatRate +
                "<br>TrunkFatRate: " + TrunkFatRate +
                "<br>RightLegFatMass: " + RightLegFatMass +
                "<br>LeftLegFatMass: " + LeftLegFatMass +
                "<br>RightArmFatMass: " + RightArmFatMass +
                "<br>LeftArmFatMass: " + LeftArmFatMass +
                "<br>TrunkFatMass: " + TrunkFatMass +
                "<br>BMRRate: " + BMRRate +
                "<br>MuscleQuality: " + MuscleQuality +
                "<br>MuscleQualityLA: " + MuscleQualityLA +
                "<br>MuscleQualityRA: " + MuscleQualityRA +
                "<br>MuscleQualityLF: " + MuscleQualityLF +
                "<br>MuscleQualityRF: " + MuscleQualityRF +
                "<br>MuscleQualityRate: " + MuscleQualityRate +
                "<br>MuscleQualityRateLA: " + MuscleQualityRateLA +
                "<br>MuscleQualityRateRA: " + MuscleQualityRateRA +
                "<br>MuscleQualityRateLF: " + MuscleQualityRateLF +
                "<br>MuscleQualityRateRF: " + MuscleQualityRateRF +
                "<br>BodyWaterMass: " + BodyWaterMass +
                "<br>BodyFfm: " + BodyFfm +
                "<br>BodyFatMassRightFoot: " + BodyFatMassRightFoot +
                "<br>BodyFfmRightFoot: " + BodyFfmRightFoot +
                "<br>BodyFatMassLeftFoot: " + BodyFatMassLeftFoot +
                "<br>BodyFfmLeftFoot: " + BodyFfmLeftFoot +
                "<br>BodyFatMassRightArm: " + BodyFatMassRightArm +
                "<br>BodyFfmRightArm: " + BodyFfmRightArm +
                "<br>BodyFatMassLeftArm: " + BodyFatMassLeftArm +
                "<br>BodyFfmLeftArm: " + BodyFfmLeftArm +
                "<br>BodyFatMassTrunk: " + BodyFatMassTrunk +
                "<br>BodyFfmTrunk: " + BodyFfmTrunk +
                "<br>BodyFatMass: " + BodyFatMass +
                "<br>EcwMass: " + EcwMass +
                "<br>IcwMass: " + IcwMass +
                "<br>StandardWeight: " + StandardWeight +
                "<br>Protein: " + Protein +
                "<br>StandardMuscleMass: " + StandardMuscleMass +
                "<br>LegPoint: " + LegPoint +
                "<br>BodyFatScoreRightFoot: " + BodyFatScoreRightFoot +
                "<br>BodyFatScoreLeftFoot: " + BodyFatScoreLeftFoot +
                "<br>BodyFatScoreRightArm: " + BodyFatScoreRightArm +
                "<br>BodyFatScoreLeftArm: " + BodyFatScoreLeftArm +
                "<br>BodyFatScoreTrunk: " + BodyFatScoreTrunk +
                "<br>BalanceArm: " + BalanceArm +
                "<br>BalanceLeg: " + BalanceLeg +
                "<br>Ecw: " + Ecw +
                "<br>SalMmh: " + SalMmh +
                "<br>SalMmbw: " + SalMmbw +
                "<br>SalAsmh: " + SalAsmh +
                "<br>SalAsmbw: " + SalAsmbw +
                "<br>DailycaloricIntake: " + DailycaloricIntake +
                "<br>BoneMassJudgement: " + BoneMassJudgement +
                "<br>AthleteIndex: " + AthleteIndex +
                "<br>AthleteJudgement: " + AthleteJudgement +
                "<br>EpPulse: " + EpPulse +
                "<br>EpPulseState: " + EpPulseState +
                "<br>PhaseLeftBodyKhz: " + PhaseLeftBodyKhz +
                "<br>PhaseRightFootKhz: " + PhaseRightFootKhz +
                "<br>PhaseLeftFootKhz: " + PhaseLeftFootKhz +
                "<br>PhaseRightArmKhz: " + PhaseRightArmKhz +
                "<br>PhaseLeftArmKhz: " + PhaseLeftArmKhz +
                "<br>PhaseFootKhz: " + PhaseFootKhz +
                "<br>PhaseRightBodyKhz: " + PhaseRightBodyKhz +
                "<br>PhaseArmsKhz: " + PhaseArmsKhz +
                "<br>StrideLengthWalking: " + StrideLengthWalking +
                "<br>StrideLengthRunning: " + StrideLengthRunning +
                "<br>ActivityEnergyExpRunning: " + ActivityEnergyExpRunning +
                "<br>ActivityEnergyExpWalking: " + ActivityEnergyExpWalking +
                "<br>ActivityEnergyExpLiving: " + ActivityEnergyExpLiving +
                "<br>RestingMetabolism: " + RestingMetabolism +
                "<br>BurningFatRunning: " + BurningFatRunning +
                "<br>BurningFatWalking: " + BurningFatWalking +
                "<br>BurningFatLiving: " + BurningFatLiving +
                "<br>TimeRunning: " + TimeRunning +
                "<br>TimeWalking: " + TimeWalking +
                "<br>TimeLiving: " + TimeLiving +
                "<br>StepsRunning: " + StepsRunning +
                "<br>StepsWalking: " + StepsWalking +
                "<br>StandartFat: " + StandartFat +
                "<br>SalAsmh2: " + SalAsmh2;
    }

    /**
     * Returns the JSON built by the last toFString call, or "{}" if toFString has not run yet.
     */
    String jsonStringify() {
        return jsonObject.toString();
    }

    /**
     * Stateless decoders. Each reads its payload from the shared stream and returns a number or a
     * display string. Several share no-value rules: some two-byte readers turn 0xFFFF into "Error"
     * or 0, and some one-byte readers turn 255 into 0. The decimal point is a literal '.' in every
     * pattern, while %d follows the default locale.
     */
    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    private static class Reader {

        // Reads byteLen bytes as one big-endian unsigned number: bytes 0x12 0x34 give 0x1234 =
        // 4660. A byteLen of up to 3 stays non-negative in an int.
        private static int readBytes(int byteLen, ByteArrayInputStream ArrayStream) {
            // Demands strictly more than byteLen bytes left, so a value that ends exactly at the
            // last byte of the buffer throws instead of being read.
            if (ArrayStream.available() <= byteLen) {
                throw new IllegalStateException("Not enough data in stream...");
            }

            int value = 0;
            for (int y = 0; y < byteLen; y++) {
                // Shifting before every add except the first keeps the first byte read as the most
                // significant.
                if (y > 0) {
                    value <<= 8;
                }
                value += ArrayStream.read();
            }

            return value;
        }

        // Reads 24 one-decimal values in sequence, 48 bytes in all. A 0xFFFF slot becomes "Error"
        // in its place while the other slots stay numbers.
        private static ArrayList<String> read24HFloatAsIn16(ByteArrayInputStream ArrayStream) {
            ArrayList<String> myList = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                myList.add(i, readFloat_p1(ArrayStream));
            }

            return myList;
        }

        // Two-decimal fixed point: raw 12345 gives "123.45", and raw 7 gives "0.07" because %02d
        // pads the fraction. 0xFFFF (65535) is the no-value marker.
        private static String readFloat_p2(ByteArrayInputStream ArrayStream) {
            int wb = readBytes(2, ArrayStream);

            final String format;
            if (wb == (0xFFFF)) {
                format = "Error";

            } else {
                format = String.format("%d.%02d", wb / 100, wb % 100);
            }
            return format;
        }

        // One-decimal fixed point: raw 1753 gives "175.3", and 0xFFFF returns "Error".
        private static String readFloat_p1(ByteArrayInputStream ArrayStream) {
            int i = readBytes(2, ArrayStream);

            final String s;
            if (i == (0xFFFF)) {
                s = "Error";

            } else {
                s = String.format("%d.%d", i / 10, i % 10);
            }

            return s;
        }

        // Returns a single byte as 0 to 255, or -1 when the stream is used up.
        private static int read(ByteArrayInputStream ArrayStream) {
            return ArrayStream.read();
        }

        private static int readInt16(ByteArrayInputStream ArrayStream) throws IOException {
            return NHelper.readInt16(ArrayStream);
        }

        // Same two-decimal layout as readFloat_p2, but read through NHelper.readInt16 with no
        // "Error" case: raw 4210 gives "42.10".
        private static String readDeviceSpecificInt16(ByteArrayInputStream ArrayStream) throws IOException {
            int i = NHelper.readInt16(ArrayStream);
            return String.format("%d.%02d", (i / 100), (i % 100));
        }

        // Counts days from midnight on 2000-01-01 in the default time zone. Calendar.add rolls
        // into later months and years, so 366 lands on 2001-01-01 because 2000 is a leap year.
        private static Date readDate_y2k(ByteArrayInputStream ArrayStream) throws IOException, ParseException {
            Calendar c = Calendar.getInstance();
            // set() keeps the milliseconds from getInstance(); the format-then-parse below removes
            // them along with any time part.
            c.set(2000, Calendar.JANUARY, 1, 0, 0, 0);

            // The day count comes from NHelper.readInt16, so readBytes' length check does not
            // apply to it.
            int days = NHelper.readInt16(ArrayStream);

            c.add(Calendar.DAY_OF_YEAR, days);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The round trip through yyyy-MM-dd yields a Date at local midnight of that day.
            return sdf.parse(sdf.format(c.getTime()));
        }

        // Turns a 3-byte half-second count into a time of day. Raw 86401 is 43200 seconds, which
        // map prints as 12:00:00. Odd counts lose their half second through integer division.
        private static Date readTime_3bytes(ByteArrayInputStream ArrayStream) throws ParseException {
            Calendar c = Calendar.getInstance();
            c.set(2000, Calendar.JANUARY, 1, 00, 00, 00);

            // time of day, counted in half seconds
            int s = readBytes(3, ArrayStream);

            // Parsing a pattern that has only HH:mm:ss gives a Date on 1970-01-01 local time. The
            // year 2000 set above does not survive; only its 00:00:00 time does.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            //Set Date using the c instance {.set(..)}
            Date d1 = sdf.parse(sdf.format(c.getTime()));

            // A fresh Calendar is set from the parsed Date, so the seconds are added to local
            // midnight of 1970-01-01.
            c = Calendar.getInstance();
            c.setTime(d1);
            // Counts of 172800 or more (a day of seconds) carry into later days, which the
            // HH:mm:ss output in map hides.
            c.add(Calendar.SECOND, s / 2);

            return c.getTime();
        }

        // Signed one-decimal value from a 16-bit word read as two's complement. 1234 gives
        // "123.4", 0xFFFF gives "-0.1", 0xFFF6 gives "-1.0" and 0x8000 gives "-3276.8".
        private static String readImpedance(ByteArrayInputStream ArrayStream) throws IOException {

            int imp32K = NHelper.readInt16(ArrayStream);
            final String sImp32K;

            // Below 0x8000 the word is taken as positive. The else branch computes 65536 minus the
            // word, the magnitude of the negative value. The minus sign is written by the pattern
            // so that results like -0.1, whose integer part is 0, keep their sign.
            if (imp32K < 0x8000) {
                sImp32K = String.format("%d.%d", imp32K / 10, imp32K % 10);
            } else {
                int imp = 0x8000 - (imp32K & 0x7FFF);
                sImp32K = String.format("-%d.%d", imp / 10, imp % 10);
            }

            return sImp32K;
        }

        // One byte, with 255 read as 0; an exhausted stream gives -1, which is passed through
        // unchanged.
        private static int readRateMax254(ByteArrayInputStream ArrayStream) {
            int rawRate = ArrayStream.read();
            int i = 0;

            if (rawRate == 255) {
                i = 0;
            } else {
                i = rawRate;
            }
            return i;
        }

        // Sign-and-magnitude byte: bit 7 is the sign and the low seven bits the size, so 0x85
        // gives -5, 0x80 gives 0 and 0xFF gives -127. An exhausted stream's -1 also has bit 7 set
        // and comes out as -127.
        private static int readFatScore(ByteArrayInputStream ArrayStream) {
            int a = ArrayStream.read();

            if ((a & 0x80) != 0) {
                return -(a & 0x7F);
            } else {
                return a;
            }
        }

        // Like readFatScore, except that 0xFF means no value and returns 0. 0x8A gives -10, and an
        // exhausted stream's -1 still gives -127 because it does not equal 0xff.
        private static int readMuscleScore(ByteArrayInputStream ArrayStream) {
            int b = ArrayStream.read();

            int x = 0;
            if (b == 0xff) {
                x = 0;
            } else if ((b & 0x80) != 0x0) {
                x = -(b & 0x7F);
            } else {
                x = b;
            }
            return x;
        }

        // Whole-number string from NHelper.readInt16, or "Error" when that returns 0xFFFF.
        private static String readBMR(ByteArrayInputStream ArrayStream) throws IOException {
            int w = NHelper.readInt16(ArrayStream);

            final String s;
            if (w == 0xFFFF) {
                s = "Error";
            } else {
                s = String.format("%d", w);
            }
            return s;
        }

        // Plain integer string with no marker check, carrying whatever sign NHelper.readInt16
        // returns.
        private static String readTemperature(ByteArrayInputStream ArrayStream) throws IOException {
            return String.format("%d", NHelper.readInt16(ArrayStream));
        }

        // The same 16-bit read, with 0xFFFF mapped to 0 rather than "Error".
        private static int readIntMax65K(ByteArrayInputStream ArrayStream) throws IOException {
            int i = NHelper.readInt16(ArrayStream);

            return i == 0xFFFF ? 0 : i;
        }
    }

}
