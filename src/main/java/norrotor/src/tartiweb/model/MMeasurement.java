/*
 * Holds one measurement record as a flat set of public number and string fields and moves it to
 * and from org.json objects. setData fills the fields from a JSONObject key by key. Most keys go
 * through two private helpers that turn a missing or unreadable key into 0, while a few keys use
 * the throwing getters, so their absence aborts the read. toJSON writes the same fields, mostly
 * under their own names, into a fresh JSONObject, and propertyNames lists the declared field names
 * by reflection. Keys are matched by exact spelling, so renaming a field means changing its key in
 * both setData and toJSON.
 */
package norrotor.src.tartiweb.model;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are public and mutable, and setData and toJSON read and write them directly with no
 * validation. Numeric fields therefore hold whatever the JSON or a caller put there, including 0
 * for anything the helpers could not read.
 */
public class MMeasurement {

    /**
     * Leaves every field at its initializer or Java default: every number is 0, Model, IDNumber,
     * CheckSum and MeasureDate are null, and DateTime and ImportTarget are "". Such an object can
     * be passed to toJSON at once, but the four null string keys are left out of the result,
     * because org.json's put removes a key whose value is null.
     */
    public MMeasurement(){

    }
    public int Status;
    public int BodyType;
    public int Gender;
    public int Age = 0;
    /**
     * Model and IDNumber stay null until setData assigns them with getString, which throws when
     * the key is absent. While they are null, toJSON leaves their keys out entirely instead of
     * writing a JSON null.
     */
    public String Model;
    public String IDNumber;
    /**
     * Starts as "" rather than null, so toJSON emits this key even before setData has run.
     */
    public String DateTime = "";
    public double Height;
    public double Clothes;
    /**
     * Weight is the only double read with the throwing getDouble. Because it is also the first
     * read in setData, a missing or non-numeric Weight makes setData fail before any field is
     * changed.
     */
    public double Weight;
    public double FatRate;
    public double FatMass;
    public double FFM;
    public double MuscleMass;
    public double BoneMass;
    public double TotalBodyWater;
    public double BodyWaterRate;
    public double IntercellularWater;
    public double ExtracellularWater;
    public double ECWTBWRate;
    public double BMI;
    public double StandartWeight;
    public double Obesity;
    public double RightLegFatRate;
    public double RightLegFatMass;
    public double RightLegFFM;
    public double RightLegMuscle;
    public double LeftLegFatRate;
    public double LeftLegFatMass;
    public double LeftLegFFM;
    public double LeftLegMuscle;
    public double RightArmFatRate;
    public double RightArmFatMass;
    public double RightArmFFM;
    public double LeftArmFatRate;
    public double LeftArmFatMass;
    public double LeftArmFFM;
    public double LeftArmMuscleMass;
    public double TrunkFatRate;
    public double TrunkFatMass;
    public double TrunkFFM;
    public double TrunkMuscleMass;
    /**
     * From here through BothArm6k25X, every field is a double whose name ends in R or X. Each is
     * read through doubleNoValue and written by toJSON under exactly its field name, so a key
     * absent from the input becomes 0.0 and is then written back out as 0.0.
     */
    public double LeftSide5kR;
    public double LeftSide5kX;
    public double LeftSide50kR;
    public double LeftSide50kX;
    public double LeftSide250kR;
    public double LeftSide250kX;
    public double LeftSide500kR;
    public double LeftSide500kX;
    public double RightLeg5kR;
    public double RightLeg5kX;
    public double RightLeg50kR;
    public double RightLeg50kX;
    public double RightLeg250kR;
    public double RightLeg250kX;
    public double RightLeg500kR;
    public double RightLeg500kX;
    public double LeftLeg5kR;
    public double LeftLeg5kX;
    public double LeftLeg50kR;
    public double LeftLeg50kX;
    public double LeftLeg250kR;
    public double LeftLeg250kX;
    public double LeftLeg500kR;
    public double LeftLeg500kX;
    public double RightArm5kR;
    public double RightArm5kX;
    public double RightArm50kR;
    public double RightArm50kX;
    public double RightArm250kR;
    public double RightArm250kX;
    public double RightArm500kR;
    public double RightArm500kX;
    public double LeftArm5kR;
    public double LeftArm5kX;
    public double LeftArm50kR;
    public double LeftArm50kX;
    public double LeftArm250kR;
    public double LeftArm250kX;
    public double LeftArm500kR;
    public double LeftArm500kX;
    public double BothLeg5kR;
    public double BothLeg5kX;
    public double BothLeg50kR;
    public double BothLeg50kX;
    public double BothLeg250kR;
    public double BothLeg250kX;
    public double BothLeg500kR;
    public double BothLeg500kX;
    public double RightArmMuscle;
    public double PhaseLBD;
    public double PhaseRRG;
    public double PhaseLLG;
    public double PhaseRAM;
    public double PhaseLAM;
    public double PhaseWLG;
    public double LeftSide1kR;
    public double LeftSide1kX;
    public double LeftSide1000kR;
    public double LeftSide1000kX;
    public double RightLeg1kR;
    public double RightLeg1kX;
    public double RightLeg1000kR;
    public double RightLeg1000kX;
    public double LeftLeg1kR;
    public double LeftLeg1kX;
    public double LeftLeg1000kR;
    public double LeftLeg1000kX;
    public double RightArm1kR;
    public double RightArm1kX;
    public double RightArm1000kR;
    public double RightArm1000kX;
    public double LeftArm1kR;
    public double LeftArm1kX;
    public double LeftArm1000kR;
    public double LeftArm1000kX;
    public double BothLeg1kR;
    public double BothLeg1kX;
    public double BothLeg1000kR;
    public double BothLeg1000kX;
    public double RightSide50kR;
    public double RightSide50kX;
    public double BothArm50kR;
    public double BothArm50kX;
    public double LeftArm6k25R;
    public double LeftArm6k25X;
    public double RightArm6k25R;
    public double RightArm6k25X;
    public double LeftLeg6k25R;
    public double LeftLeg6k25X;
    public double RightLeg6k25R;
    public double RightLeg6k25X;
    public double LeftSide6k25R;
    public double LeftSide6k25X;
    public double RightSide6k25R;
    public double RightSide6k25X;
    public double BothLeg6k25R;
    public double BothLeg6k25X;
    public double BothArm6k25R;
    public double BothArm6k25X = 0;
    /**
     * From here on, most int fields are read through intNoValue. Only BasalMetabolism,
     * RohlerIndex, LeftArmFatScore and ManuelIdeals are read with the throwing getInt.
     */
    public int MuscleScore;
    public int VisceralFatRate;
    public int BMRB;
    public int BMb;
    public int BasalMetabolism;
    /**
     * RohlerIndex is read with the throwing getInt and is the last such read in setData. Every
     * read after it goes through the helpers.
     */
    public int RohlerIndex;
    public int RightLegFatScore;
    public int RightLegMuscleScore;
    public int LeftLegFatScore;
    public int LeftLegMuscleScore;
    public int RightArmMuscleScore;
    public int RightArmFatScore;
    /**
     * LeftArmFatScore is the only score field read with the throwing getInt. The other Fat and
     * Muscle scores fall back to 0 through intNoValue.
     */
    public int LeftArmFatScore;
    public int LeftArmMuscleScore;
    public int TrunkFatScore;
    /**
     * The JSON key is spelled "TrunkMucleScore", exactly like the field, in both setData and
     * toJSON. A rename must touch the field and both string literals, or the value silently reads
     * as 0.
     */
    public int TrunkMucleScore = 0;
    /**
     * CheckSum is stored and passed through as a string; nothing in this class computes or
     * compares it. It is read with the throwing getString, so input without it fails. Because it
     * starts null, a fresh object's toJSON output lacks it.
     */
    public String CheckSum;
    /**
     * setData never assigns SpecialistID or MemberID, although toJSON writes both. After setData
     * they keep whatever value they had before, which is 0 on a fresh object.
     */
    public int SpecialistID;
    public int DeviceID;
    public int MemberID;
    /**
     * MeasureDate is a separate string from DateTime, and both are read with the throwing
     * getString. Unlike DateTime, MeasureDate has no "" initializer, so toJSON omits it until it
     * is set.
     */
    public String MeasureDate;
    public int IsDeleted;
    /**
     * Starts as "" rather than null. Even so, setData reads it with the throwing getter, so a
     * missing key makes setData throw.
     */
    public String ImportTarget = "";
    public int Nobody;
    /**
     * Read with the throwing getInt, unlike most other int fields. An absent key therefore makes
     * setData throw instead of defaulting to 0.
     */
    public int ManuelIdeals = 0;
    /**
     * Neither setData nor toJSON reads or writes ID. Among this class's methods it appears only in
     * the list returned by propertyNames.
     */
    public int ID;


    /**
     * Reads one measurement from a JSON object into this instance, overwriting fields in the order
     * written below. Most keys go through doubleNoValue or intNoValue and fall back to 0. Weight,
     * BasalMetabolism, CheckSum, DateTime, IDNumber, ImportTarget, LeftArmFatScore, ManuelIdeals,
     * MeasureDate, Model and RohlerIndex are read with the throwing getters instead. If one of
     * those is missing, the JSONException is passed on to the caller, which must not use this
     * half-read object.
     */
    public void setData(JSONObject fbdata) throws JSONException {
        // The helpers catch their own JSONExceptions, so only the direct getString, getInt and
        // getDouble calls can reach the catch below. A null fbdata raises NullPointerException at
        // the first read, which this catch does not handle.
        try {

            // Weight is the first field read, and its getter throws. The log lines that follow
            // only run when the read succeeded.
            this.Weight = fbdata.getDouble("Weight");
            Log.d("jordanweight", this.Weight+"");
            Log.d("jordanweight", fbdata.getDouble("Weight")+"");
            Log.d("caseyweight","BURDA");
            // intNoValue truncates a fractional value, so an Age of 34.8 is stored as 34.
            this.Age = intNoValue(fbdata,"Age");
            // getInt truncates a fractional number toward zero, so 1500.7 becomes 1500. A missing
            // key throws.
            this.BasalMetabolism = fbdata.getInt("BasalMetabolism");
            this.BMb = intNoValue(fbdata,"BMb");
            this.BMI = doubleNoValue(fbdata,"BMI");
            this.BMRB = intNoValue(fbdata,"BMRB");
            this.BodyType = intNoValue(fbdata,"BodyType");
            this.BodyWaterRate = doubleNoValue(fbdata,"BodyWaterRate");
            this.BoneMass = doubleNoValue(fbdata,"BoneMass");
            // Each progress log line runs only if every read above it succeeded. The last marker
            // that appears in the log therefore brackets the key whose read threw.
            Log.d("jordan","buradaydi0-4");
            this.BothArm50kR = doubleNoValue(fbdata,"BothArm50kR");
            this.BothArm50kX = doubleNoValue(fbdata,"BothArm50kX");
            this.BothArm6k25R = doubleNoValue(fbdata,"BothArm6k25R");
            this.BothArm6k25X = doubleNoValue(fbdata,"BothArm6k25X");
            this.BothLeg1000kR = doubleNoValue(fbdata,"BothLeg1000kR");
            this.BothLeg1000kX = doubleNoValue(fbdata,"BothLeg1000kX");
            this.BothLeg1kR = doubleNoValue(fbdata,"BothLeg1kR");
            this.BothLeg1kX = doubleNoValue(fbdata,"BothLeg1kX");
            this.BothLeg250kR = doubleNoValue(fbdata,"BothLeg250kR");
            this.BothLeg250kX = doubleNoValue(fbdata,"BothLeg250kX");
            this.BothLeg500kR = doubleNoValue(fbdata,"BothLeg500kR");
            this.BothLeg500kX = doubleNoValue(fbdata,"BothLeg500kX");
            this.BothLeg50kR = doubleNoValue(fbdata,"BothLeg50kR");
            this.BothLeg50kX = doubleNoValue(fbdata,"BothLeg50kX");
            this.BothLeg5kR = doubleNoValue(fbdata,"BothLeg5kR");
            this.BothLeg5kX = doubleNoValue(fbdata,"BothLeg5kX");
            this.BothLeg6k25R = doubleNoValue(fbdata,"BothLeg6k25R");
            this.BothLeg6k25X = doubleNoValue(fbdata,"BothLeg6k25X");
            // This is the first throwing read after Weight and BasalMetabolism. If CheckSum is
            // missing, Weight through BothLeg6k25X have already been overwritten, while Clothes
            // and every later field keep their previous values.
            this.CheckSum = fbdata.getString("CheckSum");
            Log.d("jordan","buradaydi1");
            this.Clothes = doubleNoValue(fbdata,"Clothes");
            // The "" initial value of DateTime is replaced here. If the key is absent, getString
            // throws and DateTime keeps its previous value.
            this.DateTime = fbdata.getString("DateTime");
            this.DeviceID = intNoValue(fbdata,"DeviceID");
            this.ECWTBWRate = doubleNoValue(fbdata,"ECWTBWRate");
            this.ExtracellularWater = doubleNoValue(fbdata,"ExtracellularWater");
            this.FatMass = doubleNoValue(fbdata,"FatMass");
            this.FatRate = doubleNoValue(fbdata,"FatRate");
            this.FFM = doubleNoValue(fbdata,"FFM");
            this.Gender = intNoValue(fbdata,"Gender");
            this.Height = doubleNoValue(fbdata,"Height");
            this.IDNumber = fbdata.getString("IDNumber");
            this.ImportTarget = fbdata.getString("ImportTarget");
            this.IntercellularWater = doubleNoValue(fbdata,"IntercellularWater");
            this.IsDeleted = intNoValue(fbdata,"IsDeleted");
            this.LeftArm1000kR = doubleNoValue(fbdata,"LeftArm1000kR");
            this.LeftArm1000kX = doubleNoValue(fbdata,"LeftArm1000kX");
            this.LeftArm1kR = doubleNoValue(fbdata,"LeftArm1kR");
            this.LeftArm1kX = doubleNoValue(fbdata,"LeftArm1kX");
            this.LeftArm250kR = doubleNoValue(fbdata,"LeftArm250kR");
            this.LeftArm250kX = doubleNoValue(fbdata,"LeftArm250kX");
            this.LeftArm500kR = doubleNoValue(fbdata,"LeftArm500kR");
            this.LeftArm500kX = doubleNoValue(fbdata,"LeftArm500kX");
            this.LeftArm50kR = doubleNoValue(fbdata,"LeftArm50kR");
            this.LeftArm50kX = doubleNoValue(fbdata,"LeftArm50kX");
            this.LeftArm5kR = doubleNoValue(fbdata,"LeftArm5kR");
            this.LeftArm5kX = doubleNoValue(fbdata,"LeftArm5kX");
            this.LeftArm6k25R = doubleNoValue(fbdata,"LeftArm6k25R");
            this.LeftArm6k25X = doubleNoValue(fbdata,"LeftArm6k25X");
            this.LeftArmFatMass = doubleNoValue(fbdata,"LeftArmFatMass");
            this.LeftArmFatRate = doubleNoValue(fbdata,"LeftArmFatRate");
            // The strict getInt means that a JSON null or non-numeric value here aborts setData. A
            // field read through intNoValue would instead become 0.
            this.LeftArmFatScore = fbdata.getInt("LeftArmFatScore");
            Log.d("jordan","buradayımmm");
            this.LeftArmFFM = doubleNoValue(fbdata,"LeftArmFFM");
            this.LeftArmMuscleMass = doubleNoValue(fbdata,"LeftArmMuscleMass");
            this.LeftArmMuscleScore = intNoValue(fbdata,"LeftArmMuscleScore");
            this.LeftLeg1000kR = doubleNoValue(fbdata,"LeftLeg1000kR");
            this.LeftLeg1000kX = doubleNoValue(fbdata,"LeftLeg1000kX");
            this.LeftLeg1kR = doubleNoValue(fbdata,"LeftLeg1kR");
            this.LeftLeg1kX = doubleNoValue(fbdata,"LeftLeg1kX");
            this.LeftLeg250kR = doubleNoValue(fbdata,"LeftLeg250kR");
            this.LeftLeg250kX = doubleNoValue(fbdata,"LeftLeg250kX");
            this.LeftLeg500kR = doubleNoValue(fbdata,"LeftLeg500kR");
            this.LeftLeg500kX = doubleNoValue(fbdata,"LeftLeg500kX");
            this.LeftLeg50kR = doubleNoValue(fbdata,"LeftLeg50kR");
            this.LeftLeg50kX = doubleNoValue(fbdata,"LeftLeg50kX");
            Log.d("jordan","buradaydi2");
            this.LeftLeg5kR = doubleNoValue(fbdata,"LeftLeg5kR");
            this.LeftLeg5kX = doubleNoValue(fbdata,"LeftLeg5kX");
            this.LeftLeg6k25R = doubleNoValue(fbdata,"LeftLeg6k25R");
            this.LeftLeg6k25X = doubleNoValue(fbdata,"LeftLeg6k25X");
            this.LeftLegFatMass = doubleNoValue(fbdata,"LeftLegFatMass");
            this.LeftLegFatRate = doubleNoValue(fbdata,"LeftLegFatRate");
            this.LeftLegFatScore = intNoValue(fbdata,"LeftLegFatScore");
            this.LeftLegFFM = doubleNoValue(fbdata,"LeftLegFFM");
            this.LeftLegMuscle = doubleNoValue(fbdata,"LeftLegMuscle");
            this.LeftLegMuscleScore = intNoValue(fbdata,"LeftLegMuscleScore");
            this.LeftSide1000kR = doubleNoValue(fbdata,"LeftSide1000kR");
            this.LeftSide1000kX = doubleNoValue(fbdata,"LeftSide1000kX");
            this.LeftSide1kR = doubleNoValue(fbdata,"LeftSide1kR");
            this.LeftSide1kX = doubleNoValue(fbdata,"LeftSide1kX");
            this.LeftSide250kR = doubleNoValue(fbdata,"LeftSide250kR");
            this.LeftSide250kX = doubleNoValue(fbdata,"LeftSide250kX");
            this.LeftSide500kR = doubleNoValue(fbdata,"LeftSide500kR");
            this.LeftSide500kX = doubleNoValue(fbdata,"LeftSide500kX");
            this.LeftSide50kR = doubleNoValue(fbdata,"LeftSide50kR");
            this.LeftSide50kX = doubleNoValue(fbdata,"LeftSide50kX");
            this.LeftSide5kR = doubleNoValue(fbdata,"LeftSide5kR");
            this.LeftSide5kX = doubleNoValue(fbdata,"LeftSide5kX");
            this.LeftSide6k25R = doubleNoValue(fbdata,"LeftSide6k25R");
            this.LeftSide6k25X = doubleNoValue(fbdata,"LeftSide6k25X");
            this.ManuelIdeals = fbdata.getInt("ManuelIdeals");
            // MeasureDate and Model below are two more throwing reads. They sit between helper
            // reads, so their failure leaves the earlier LeftSide and ManuelIdeals values updated
            // and the later ones untouched.
            this.MeasureDate = fbdata.getString("MeasureDate");
            Log.d("jordan","buradaydi3");
            this.Model = fbdata.getString("Model");
            this.MuscleMass = doubleNoValue(fbdata,"MuscleMass");
            this.MuscleScore = intNoValue(fbdata,"MuscleScore");
            // The JSON key read here is "NoBody", spelled differently from the field name;
            // toJSON writes the same key.
            this.Nobody = intNoValue(fbdata,"NoBody");
            this.Obesity = doubleNoValue(fbdata,"Obesity");
            this.PhaseLAM = doubleNoValue(fbdata,"PhaseLAM");
            this.PhaseLBD = doubleNoValue(fbdata,"PhaseLBD");
            this.PhaseLLG = doubleNoValue(fbdata,"PhaseLLG");
            this.PhaseRAM = doubleNoValue(fbdata,"PhaseRAM");
            this.PhaseRRG = doubleNoValue(fbdata,"PhaseRRG");
            this.PhaseWLG = doubleNoValue(fbdata,"PhaseWLG");
            this.RightArm1000kR = doubleNoValue(fbdata,"RightArm1000kR");
            this.RightArm1000kX = doubleNoValue(fbdata,"RightArm1000kX");
            this.RightArm1kR = doubleNoValue(fbdata,"RightArm1kR");
            this.RightArm1kX = doubleNoValue(fbdata,"RightArm1kX");
            this.RightArm250kR = doubleNoValue(fbdata,"RightArm250kR");
            this.RightArm250kX = doubleNoValue(fbdata,"RightArm250kX");
            this.RightArm500kR = doubleNoValue(fbdata,"RightArm500kR");
            this.RightArm500kX = doubleNoValue(fbdata,"RightArm500kX");
            this.RightArm50kR = doubleNoValue(fbdata,"RightArm50kR");
            this.RightArm50kX = doubleNoValue(fbdata,"RightArm50kX");
            this.RightArm5kR = doubleNoValue(fbdata,"RightArm5kR");
            this.RightArm5kX = doubleNoValue(fbdata,"RightArm5kX");
            Log.d("jordan","buradaydi4");
            this.RightArm6k25R = doubleNoValue(fbdata,"RightArm6k25R");
            this.RightArm6k25X = doubleNoValue(fbdata,"RightArm6k25X");
            this.RightArmFatMass = doubleNoValue(fbdata,"RightArmFatMass");
            this.RightArmFatRate = doubleNoValue(fbdata,"RightArmFatRate");
            this.RightArmFatScore = intNoValue(fbdata,"RightArmFatScore");
            this.RightArmFFM = doubleNoValue(fbdata,"RightArmFFM");
            this.RightArmMuscle = doubleNoValue(fbdata,"RightArmMuscle");
            this.RightArmMuscleScore = intNoValue(fbdata,"RightArmMuscleScore");
            this.RightLeg1000kR = doubleNoValue(fbdata,"RightLeg1000kR");
            this.RightLeg1000kX = doubleNoValue(fbdata,"RightLeg1000kX");
            this.RightLeg1kR = doubleNoValue(fbdata,"RightLeg1kR");
            this.RightLeg1kX = doubleNoValue(fbdata,"RightLeg1kX");
            this.RightLeg250kR = doubleNoValue(fbdata,"RightLeg250kR");
            this.RightLeg250kX = doubleNoValue(fbdata,"RightLeg250kX");
            this.RightLeg500kR = doubleNoValue(fbdata,"RightLeg500kR");
            this.RightLeg500kX = doubleNoValue(fbdata,"RightLeg500kX");
            this.RightLeg50kR = doubleNoValue(fbdata,"RightLeg50kR");
            this.RightLeg50kX = doubleNoValue(fbdata,"RightLeg50kX");
            this.RightLeg5kR = doubleNoValue(fbdata,"RightLeg5kR");
            this.RightLeg5kX = doubleNoValue(fbdata,"RightLeg5kX");
            this.RightLeg6k25R = doubleNoValue(fbdata,"RightLeg6k25R");
            this.RightLeg6k25X = doubleNoValue(fbdata,"RightLeg6k25X");
            this.RightLegFatMass = doubleNoValue(fbdata,"RightLegFatMass");
            this.RightLegFatRate = doubleNoValue(fbdata,"RightLegFatRate");
            this.RightLegFatScore = intNoValue(fbdata,"RightLegFatScore");
            this.RightLegFFM = doubleNoValue(fbdata,"RightLegFFM");
            this.RightLegMuscle = doubleNoValue(fbdata,"RightLegMuscle");
            this.RightLegMuscleScore = intNoValue(fbdata,"RightLegMuscleScore");
            this.RightSide50kR = doubleNoValue(fbdata,"RightSide50kR");
            this.RightSide50kX = doubleNoValue(fbdata,"RightSide50kX");
            this.RightSide6k25R = doubleNoValue(fbdata,"RightSide6k25R");
            this.RightSide6k25X = doubleNoValue(fbdata,"RightSide6k25X");
            // RohlerIndex is the final throwing read. Once it succeeds, every remaining assignment
            // goes through doubleNoValue or intNoValue, which swallow JSONException, so setData
            // can no longer fail on missing or bad keys.
            this.RohlerIndex = fbdata.getInt("RohlerIndex");
            Log.d("jordan","buradaydi5");
            this.StandartWeight = doubleNoValue(fbdata,"StandartWeight");
            this.Status = intNoValue(fbdata,"Status");
            this.TotalBodyWater = doubleNoValue(fbdata,"TotalBodyWater");
            this.TrunkFatMass = doubleNoValue(fbdata,"TrunkFatMass");
            this.TrunkFatRate = doubleNoValue(fbdata,"TrunkFatRate");
            this.TrunkFatScore = intNoValue(fbdata,"TrunkFatScore");
            this.TrunkFFM = doubleNoValue(fbdata,"TrunkFFM");
            // The key is read with the same unusual spelling that toJSON writes, so the value
            // survives a toJSON then setData round trip.
            this.TrunkMucleScore = intNoValue(fbdata,"TrunkMucleScore");
            this.TrunkMuscleMass = doubleNoValue(fbdata,"TrunkMuscleMass");
            // VisceralFatRate is stored as an int even though its name suggests a rate. A
            // fractional input such as 9.5 is truncated to 9 by getInt.
            this.VisceralFatRate = intNoValue(fbdata,"VisceralFatRate");
        } catch (JSONException e) {
            // The exception is logged here and then rethrown unchanged. The caller's own handler
            // therefore sees the original message, and logging happens once inside this method.
            e.printStackTrace();
            Log.d("jordan", e.getMessage());
            // The caller learns that the reading is incomplete.
            throw e;

        }
    }

    // Returns 0 when the key is missing or its value is not a number.
    private double doubleNoValue(JSONObject json,String key){
        // The has check keeps an absent key from throwing at all, so a stack trace is printed only
        // when the key is present but unreadable. For example, "Height":"abc" prints a trace and
        // returns 0.0, while "Height":"172.5" is coerced by getDouble to 172.5.
        if(json.has(key)){
            try {
                return json.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The fallback cannot be told apart from a genuine 0.0 in the input. Callers that need to
        // know whether a value was present must check the JSONObject themselves.
        return 0.0;
    }

    // Returns 0 when the key is missing or its value is not an integer.
    private int intNoValue(JSONObject json,String key){
        // getInt accepts doubles and numeric strings and truncates them, so 72.9 or "72.9" yields
        // 72.
        if(json.has(key)){
            try {
                // A key present with a JSON null or a non-numeric string makes getInt throw. The
                // exception is caught here, a trace is printed, and control falls through to
                // return 0.
                return json.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // As with doubleNoValue, an absent key and a stored 0 produce the same result.
        return 0;
    }

    /**
     * Builds a new JSONObject on every call and never returns null. Fields are written in
     * declaration order rather than setData's order. The output includes SpecialistID and
     * MemberID, which setData ignores, and leaves out ID. For example, a fresh object's output
     * lacks CheckSum, because CheckSum is null, so passing that output straight to setData throws
     * once it reaches the CheckSum read.
     */
    public JSONObject toJSON(){
        JSONObject measurementObject = new JSONObject();

        // A single catch surrounds every put. put with a double throws JSONException for NaN or an
        // infinite value, which stops all later puts. For example, if Height is NaN, the result
        // holds only Status through DateTime.
        try {
            measurementObject.put("Status", this.Status);
            measurementObject.put("BodyType", this.BodyType);
            measurementObject.put("Gender", this.Gender);
            measurementObject.put("Age", this.Age);
            // Model, IDNumber, CheckSum and MeasureDate go through put with a String, so a null
            // value removes the key instead of storing a JSON null.
            measurementObject.put("Model", this.Model);
            measurementObject.put("IDNumber", this.IDNumber);
            measurementObject.put("DateTime", this.DateTime);
            measurementObject.put("Height", this.Height);
            measurementObject.put("Clothes", this.Clothes);
            // Weight is written as a plain double, so a value of 0.0 still appears. setData's
            // getDouble accepts it, which lets toJSON output pass the first throwing read.
            measurementObject.put("Weight", this.Weight);
            measurementObject.put("FatRate", this.FatRate);
            measurementObject.put("FatMass", this.FatMass);
            measurementObject.put("FFM", this.FFM);
            measurementObject.put("MuscleMass", this.MuscleMass);
            measurementObject.put("BoneMass", this.BoneMass);
            measurementObject.put("TotalBodyWater", this.TotalBodyWater);
            measurementObject.put("BodyWaterRate", this.BodyWaterRate);
            measurementObject.put("IntercellularWater", this.IntercellularWater);
            measurementObject.put("ExtracellularWater", this.ExtracellularWater);
            measurementObject.put("ECWTBWRate", this.ECWTBWRate);
            measurementObject.put("BMI", this.BMI);
            measurementObject.put("StandartWeight", this.StandartWeight);
            measurementObject.put("Obesity", this.Obesity);
            measurementObject.put("RightLegFatRate", this.RightLegFatRate);
            measurementObject.put("RightLegFatMass", this.RightLegFatMass);
            measurementObject.put("RightLegFFM", this.RightLegFFM);
            measurementObject.put("RightLegMuscle", this.RightLegMuscle);
            measurementObject.put("LeftLegFatRate", this.LeftLegFatRate);
            measurementObject.put("LeftLegFatMass", this.LeftLegFatMass);
            measurementObject.put("LeftLegFFM", this.LeftLegFFM);
            measurementObject.put("LeftLegMuscle", this.LeftLegMuscle);
            measurementObject.put("RightArmFatRate", this.RightArmFatRate);
            measurementObject.put("RightArmFatMass", this.RightArmFatMass);
            measurementObject.put("RightArmFFM", this.RightArmFFM);
            measurementObject.put("LeftArmFatRate", this.LeftArmFatRate);
            measurementObject.put("LeftArmFatMass", this.LeftArmFatMass);
            measurementObject.put("LeftArmFFM", this.LeftArmFFM);
            measurementObject.put("LeftArmMuscleMass", this.LeftArmMuscleMass);
            measurementObject.put("TrunkFatRate", this.TrunkFatRate);
            measurementObject.put("TrunkFatMass", this.TrunkFatMass);
            measurementObject.put("TrunkFFM", this.TrunkFFM);
            measurementObject.put("TrunkMuscleMass", this.TrunkMuscleMass);
            measurementObject.put("LeftSide5kR", this.LeftSide5kR);
            measurementObject.put("LeftSide5kX", this.LeftSide5kX);
            measurementObject.put("LeftSide50kR", this.LeftSide50kR);
            measurementObject.put("LeftSide50kX", this.LeftSide50kX);
            measurementObject.put("LeftSide250kR", this.LeftSide250kR);
            measurementObject.put("LeftSide250kX", this.LeftSide250kX);
            measurementObject.put("LeftSide500kR", this.LeftSide500kR);
            measurementObject.put("LeftSide500kX", this.LeftSide500kX);
            measurementObject.put("RightLeg5kR", this.RightLeg5kR);
            measurementObject.put("RightLeg5kX", this.RightLeg5kX);
            measurementObject.put("RightLeg50kR", this.RightLeg50kR);
            measurementObject.put("RightLeg50kX", this.RightLeg50kX);
            measurementObject.put("RightLeg250kR", this.RightLeg250kR);
            measurementObject.put("RightLeg250kX", this.RightLeg250kX);
            measurementObject.put("RightLeg500kR", this.RightLeg500kR);
            measurementObject.put("RightLeg500kX", this.RightLeg500kX);
            measurementObject.put("LeftLeg5kR", this.LeftLeg5kR);
            measurementObject.put("LeftLeg5kX", this.LeftLeg5kX);
            measurementObject.put("LeftLeg50kR", this.LeftLeg50kR);
            measurementObject.put("LeftLeg50kX", this.LeftLeg50kX);
            measurementObject.put("LeftLeg250kR", this.LeftLeg250kR);
            measurementObject.put("LeftLeg250kX", this.LeftLeg250kX);
            measurementObject.put("LeftLeg500kR", this.LeftLeg500kR);
            measurementObject.put("LeftLeg500kX", this.LeftLeg500kX);
            measurementObject.put("RightArm5kR", this.RightArm5kR);
            measurementObject.put("RightArm5kX", this.RightArm5kX);
            measurementObject.put("RightArm50kR", this.RightArm50kR);
            measurementObject.put("RightArm50kX", this.RightArm50kX);
            measurementObject.put("RightArm250kR", this.RightArm250kR);
            measurementObject.put("RightArm250kX", this.RightArm250kX);
            measurementObject.put("RightArm500kR", this.RightArm500kR);
            measurementObject.put("RightArm500kX", this.RightArm500kX);
            measurementObject.put("LeftArm5kR", this.LeftArm5kR);
            measurementObject.put("LeftArm5kX", this.LeftArm5kX);
            measurementObject.put("LeftArm50kR", this.LeftArm50kR);
            measurementObject.put("LeftArm50kX", this.LeftArm50kX);
            measurementObject.put("LeftArm250kR", this.LeftArm250kR);
            measurementObject.put("LeftArm250kX", this.LeftArm250kX);
            measurementObject.put("LeftArm500kR", this.LeftArm500kR);
            measurementObject.put("LeftArm500kX", this.LeftArm500kX);
            measurementObject.put("BothLeg5kR", this.BothLeg5kR);
            measurementObject.put("BothLeg5kX", this.BothLeg5kX);
            measurementObject.put("BothLeg50kR", this.BothLeg50kR);
            measurementObject.put("BothLeg50kX", this.BothLeg50kX);
            measurementObject.put("BothLeg250kR", this.BothLeg250kR);
            measurementObject.put("BothLeg250kX", this.BothLeg250kX);
            measurementObject.put("BothLeg500kR", this.BothLeg500kR);
            measurementObject.put("BothLeg500kX", this.BothLeg500kX);
            measurementObject.put("RightArmMuscle", this.RightArmMuscle);
            measurementObject.put("PhaseLBD", this.PhaseLBD);
            measurementObject.put("PhaseRRG", this.PhaseRRG);
            measurementObject.put("PhaseLLG", this.PhaseLLG);
            measurementObject.put("PhaseRAM", this.PhaseRAM);
            measurementObject.put("PhaseLAM", this.PhaseLAM);
            measurementObject.put("PhaseWLG", this.PhaseWLG);
            measurementObject.put("LeftSide1kR", this.LeftSide1kR);
            measurementObject.put("LeftSide1kX", this.LeftSide1kX);
            measurementObject.put("LeftSide1000kR", this.LeftSide1000kR);
            measurementObject.put("LeftSide1000kX", this.LeftSide1000kX);
            measurementObject.put("RightLeg1kR", this.RightLeg1kR);
            measurementObject.put("RightLeg1kX", this.RightLeg1kX);
            measurementObject.put("RightLeg1000kR", this.RightLeg1000kR);
            measurementObject.put("RightLeg1000kX", this.RightLeg1000kX);
            measurementObject.put("LeftLeg1kR", this.LeftLeg1kR);
            measurementObject.put("LeftLeg1kX", this.LeftLeg1kX);
            measurementObject.put("LeftLeg1000kR", this.LeftLeg1000kR);
            measurementObject.put("LeftLeg1000kX", this.LeftLeg1000kX);
            measurementObject.put("RightArm1kR", this.RightArm1kR);
            measurementObject.put("RightArm1kX", this.RightArm1kX);
            measurementObject.put("RightArm1000kR", this.RightArm1000kR);
            measurementObject.put("RightArm1000kX", this.RightArm1000kX);
            measurementObject.put("LeftArm1kR", this.LeftArm1kR);
            measurementObject.put("LeftArm1kX", this.LeftArm1kX);
            measurementObject.put("LeftArm1000kR", this.LeftArm1000kR);
            measurementObject.put("LeftArm1000kX", this.LeftArm1000kX);
            measurementObject.put("BothLeg1kR", this.BothLeg1kR);
            measurementObject.put("BothLeg1kX", this.BothLeg1kX);
            measurementObject.put("BothLeg1000kR", this.BothLeg1000kR);
            measurementObject.put("BothLeg1000kX", this.BothLeg1000kX);
            measurementObject.put("RightSide50kR", this.RightSide50kR);
            measurementObject.put("RightSide50kX", this.RightSide50kX);
            measurementObject.put("BothArm50kR", this.BothArm50kR);
            measurementObject.put("BothArm50kX", this.BothArm50kX);
            measurementObject.put("LeftArm6k25R", this.LeftArm6k25R);
            measurementObject.put("LeftArm6k25X", this.LeftArm6k25X);
            measurementObject.put("RightArm6k25R", this.RightArm6k25R);
            measurementObject.put("RightArm6k25X", this.RightArm6k25X);
            measurementObject.put("LeftLeg6k25R", this.LeftLeg6k25R);
            measurementObject.put("LeftLeg6k25X", this.LeftLeg6k25X);
            measurementObject.put("RightLeg6k25R", this.RightLeg6k25R);
            measurementObject.put("RightLeg6k25X", this.RightLeg6k25X);
            measurementObject.put("LeftSide6k25R", this.LeftSide6k25R);
            measurementObject.put("LeftSide6k25X", this.LeftSide6k25X);
            measurementObject.put("RightSide6k25R", this.RightSide6k25R);
            measurementObject.put("RightSide6k25X", this.RightSide6k25X);
            measurementObject.put("BothLeg6k25R", this.BothLeg6k25R);
            measurementObject.put("BothLeg6k25X", this.BothLeg6k25X);
            measurementObject.put("BothArm6k25R", this.BothArm6k25R);
            measurementObject.put("BothArm6k25X", this.BothArm6k25X);
            measurementObject.put("MuscleScore", this.MuscleScore);
            measurementObject.put("VisceralFatRate", this.VisceralFatRate);
            measurementObject.put("BMRB", this.BMRB);
            measurementObject.put("BMb", this.BMb);
            // BasalMetabolism is an int here, so the 0 of a fresh object is written out and
            // satisfies setData's throwing getInt on a round trip.
            measurementObject.put("BasalMetabolism", this.BasalMetabolism);
            measurementObject.put("RohlerIndex", this.RohlerIndex);
            measurementObject.put("RightLegFatScore", this.RightLegFatScore);
            measurementObject.put("RightLegMuscleScore", this.RightLegMuscleScore);
            measurementObject.put("LeftLegFatScore", this.LeftLegFatScore);
            measurementObject.put("LeftLegMuscleScore", this.LeftLegMuscleScore);
            measurementObject.put("RightArmMuscleScore", this.RightArmMuscleScore);
            measurementObject.put("RightArmFatScore", this.RightArmFatScore);
            measurementObject.put("LeftArmFatScore", this.LeftArmFatScore);
            measurementObject.put("LeftArmMuscleScore", this.LeftArmMuscleScore);
            measurementObject.put("TrunkFatScore", this.TrunkFatScore);
            measurementObject.put("TrunkMucleScore", this.TrunkMucleScore);
            measurementObject.put("CheckSum", this.CheckSum);
            // SpecialistID and MemberID are written even though setData never reads them back. A
            // round trip through setData leaves the target object's values for these fields
            // unchanged.
            measurementObject.put("SpecialistID", this.SpecialistID);
            measurementObject.put("DeviceID", this.DeviceID);
            measurementObject.put("MemberID", this.MemberID);
            measurementObject.put("MeasureDate", this.MeasureDate);
            measurementObject.put("IsDeleted", this.IsDeleted);
            // ImportTarget starts as "", so this key is present even on a fresh object, unlike the
            // null string fields above.
            measurementObject.put("ImportTarget", this.ImportTarget);
            // "NoBody" as setData reads it. SQLite matches it to the column Nobody, since column
            // names ignore case.
            measurementObject.put("NoBody", this.Nobody);
            measurementObject.put("ManuelIdeals", this.ManuelIdeals);

        } catch (JSONException e) {
            // The exception is only printed, so the caller receives a partially filled object with
            // no sign that keys are missing.
            e.printStackTrace();
        }

        return measurementObject;
    }

    /**
     * Returns the Java field names, not the JSON keys. The list includes "Nobody", where toJSON
     * writes "NoBody", and "ID", which toJSON never writes. Code that maps these names onto toJSON
     * keys must allow for both differences.
     */
    public ArrayList<String> propertyNames(){
        ArrayList<String> fieldNames = new ArrayList<String>();

        // getDeclaredFields returns fields in no guaranteed order and includes every field
        // declared in the runtime class. On an instance of a subclass, getClass() yields only that
        // subclass's own declared fields, not the ones declared here.
        for (Field f : this.getClass().getDeclaredFields())
            fieldNames.add(f.getName());

        // A new list is built on every call, so callers may modify it without affecting later
        // results.
        return fieldNames;
    }
}
