/*
 * Builds a flat JSON payload from one MMeasurement record. A caller first runs map with a
 * measurement and a member email, which copies the measured values into this object's private
 * String fields, mostly through String.valueOf, and sets the specialist address to a constant.
 * toJSON then writes one key per field into a new org.json JSONObject. The two methods share only
 * those fields, so toJSON reflects whatever the last map call left. Before any map call every
 * field but ManuelIdeals is null, and because org.json drops a key whose value is put as null,
 * those keys are absent from the output rather than sent as JSON null.
 */
package norrotor.src.tartiweb.trait;

import norrotor.src.tartiweb.model.MMeasurement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every value is held as a String, so numbers from the measurement leave this class as quoted JSON
 * text. The class has no setters, so map is the only method that fills the fields.
 */
public class SaveMeasurementRequest {

	/**
	 * Never taken from the measurement: map overwrites it with one fixed address on each call, so
	 * every request built through map names the same specialist.
	 */
	private String SpecialistEmail;
	/**
	 * Holds the record's ID as text, written by map and sent under the key ExternalID rather than
	 * ID.
	 */
	private String ExternalID;
	/**
	 * Comes from map's second argument rather than from the measurement. If the caller passes
	 * null, the MemberEmail key is left out of the JSON.
	 */
	private String MemberEmail;
	private String Age;
	private String BasalMetabolism;
	/**
	 * CheckSum, IDNumber, MeasureDate and Model are the record-derived fields that map assigns
	 * directly instead of through String.valueOf. A null in the source therefore stays null here,
	 * and its key vanishes from toJSON's output instead of becoming the text null.
	 */
	private String CheckSum;
	private String IDNumber;
	private String MeasureDate;
	private String Model;
	private String BMb;
	private String BMI;
	private String BMRB;
	private String BodyType;
	private String BodyWaterRate;
	private String BoneMass;
	private String BothLeg250kR;
	private String BothLeg250kX;
	private String BothLeg500kR;
	private String BothLeg500kX;
	private String BothLeg50kR;
	private String BothLeg50kX;
	private String BothLeg5kR;
	private String BothLeg5kX;
	private String Clothes;
	private String ECWTBWRate;
	private String ExtracellularWater;
	private String FatMass;
	private String FatRate;
	private String FFM;
	private String Gender;
	private String Height;
	private String IntercellularWater;
	private String LeftArm250kR;
	private String LeftArm250kX;
	private String LeftArm500kR;
	private String LeftArm500kX;
	private String LeftArm50kR;
	private String LeftArm50kX;
	private String LeftArm5kR;
	private String LeftArm5kX;
	private String LeftArmFatMass;
	private String LeftArmFatRate;
	private String LeftArmFatScore;
	private String LeftArmFFM;
	private String LeftArmMuscleMass;
	private String LeftArmMuscleScore;
	private String LeftLeg250kR;
	private String LeftLeg250kX;
	private String LeftLeg500kR;
	private String LeftLeg500kX;
	private String LeftLeg50kR;
	private String LeftLeg50kX;
	private String LeftLeg5kR;
	private String LeftLeg5kX;
	private String LeftLegFatMass;
	private String LeftLegFatRate;
	private String LeftLegFatScore;
	private String LeftLegFFM;
	private String LeftLegMuscle;
	private String LeftLegMuscleScore;
	private String LeftSide250kR;
	private String LeftSide250kX;
	private String LeftSide500kR;
	private String LeftSide500kX;
	private String LeftSide50kR;
	private String LeftSide50kX;
	private String LeftSide5kR;
	private String LeftSide5kX;
	private String MuscleMass;
	private String MuscleScore;
	private String Obesity;
	private String RightArm250kR;
	private String RightArm250kX;
	private String RightArm500kR;
	private String RightArm500kX;
	private String RightArm50kR;
	private String RightArm50kX;
	private String RightArm5kR;
	private String RightArm5kX;
	private String RightArmFatMass;
	private String RightArmFatRate;
	private String RightArmFatScore;
	private String RightArmFFM;
	private String RightArmMuscle;
	private String RightArmMuscleScore;
	private String RightLeg250kR;
	private String RightLeg250kX;
	private String RightLeg500kR;
	private String RightLeg500kX;
	private String RightLeg50kR;
	private String RightLeg50kX;
	private String RightLeg5kR;
	private String RightLeg5kX;
	private String RightLegFatMass;
	private String RightLegFatRate;
	private String RightLegFatScore;
	private String RightLegFFM;
	private String RightLegMuscle;
	private String RightLegMuscleScore;
	private String RohlerIndex;
	private String StandartWeight;
	private String Status;
	private String TotalBodyWater;
	private String TrunkFatMass;
	private String TrunkFatRate;
	private String TrunkFatScore;
	private String TrunkFFM;
	private String TrunkMucleScore;
	private String TrunkMuscleMass;
	private String VisceralFatRate;
	private String Weight;

	/**
	 * The Phase fields and the blocks after them, down to BothArm6k25X, follow the same route as
	 * the fields above: map fills each from the identically named record field, and toJSON writes
	 * it under a key spelled like the field.
	 */
	private String PhaseLAM;
	private String PhaseLBD;
	private String PhaseLLG;
	private String PhaseRAM;
	private String PhaseRRG;
	private String PhaseWLG;

	/**
	 * Each location here comes as an R and X pair for the 1k and 1000k suffixes. Adding a location
	 * takes three matching edits: the field, its map line and its put line in toJSON.
	 */
	private String LeftSide1kR;
	private String LeftSide1kX;
	private String LeftSide1000kR;
	private String LeftSide1000kX;
	private String RightLeg1kR;
	private String RightLeg1kX;
	private String RightLeg1000kR;
	private String RightLeg1000kX;
	private String LeftLeg1kR;
	private String LeftLeg1kX;
	private String LeftLeg1000kR;
	private String LeftLeg1000kX;
	private String RightArm1kR;
	private String RightArm1kX;
	private String RightArm1000kR;
	private String RightArm1000kX;
	private String LeftArm1kR;
	private String LeftArm1kX;
	private String LeftArm1000kR;
	private String LeftArm1000kX;
	private String BothLeg1kR;
	private String BothLeg1kX;
	private String BothLeg1000kR;
	private String BothLeg1000kX;

	/**
	 * RightSide and BothArm occur only with the 50k and 6k25 suffixes. The other suffix groups
	 * carry no RightSide or BothArm values, so a receiver finds no such keys for them.
	 */
	private String RightSide50kR;
	private String RightSide50kX;
	private String BothArm50kR;
	private String BothArm50kX;

	/**
	 * Sixteen fields form eight R/X pairs over eight locations for the 6k25 suffix, and map and
	 * toJSON handle them in the same order as they are declared.
	 */
	private String LeftArm6k25R;
	private String LeftArm6k25X;
	private String RightArm6k25R;
	private String RightArm6k25X;
	private String LeftLeg6k25R;
	private String LeftLeg6k25X;
	private String RightLeg6k25R;
	private String RightLeg6k25X;
	private String LeftSide6k25R;
	private String LeftSide6k25X;
	private String RightSide6k25R;
	private String RightSide6k25X;
	private String BothLeg6k25R;
	private String BothLeg6k25X;
	private String BothArm6k25R;
	private String BothArm6k25X;

	/**
	 * Filled from the record field Nobody, whose capitalisation differs from both this field and
	 * the JSON key NoBody.
	 */
	private String NoBody;
	/**
	 * This is the only field given a non-null starting value. As a result, toJSON emits
	 * ManuelIdeals as an empty string even if map has not run, while every other key is missing in
	 * that case.
	 */
	private String ManuelIdeals;
	/**
	 * All other fields stay null here. Until map runs, toJSON therefore yields an object holding
	 * only the ManuelIdeals key.
	 */
	public SaveMeasurementRequest()
	{
		ManuelIdeals="";
	}
	/**
	 * Builds a fresh JSONObject on each call from the current field values and never modifies the
	 * fields, so repeated calls after one map give separate but equal objects. Each key string is
	 * typed apart from its field. Renaming a field therefore leaves the wire key unchanged, and
	 * the compiler cannot catch a mistyped key.
	 */
	public JSONObject toJSON()
	{
		JSONObject json = new JSONObject();
		// All puts share one try block, so a JSONException from any of them skips every put after
		// it.
		try {
			json.put("SpecialistEmail", SpecialistEmail);
			json.put("ExternalID", ExternalID);
			json.put("MemberEmail", MemberEmail);
			json.put("Age", Age);
			json.put("BasalMetabolism", BasalMetabolism);
			json.put("BMb", BMb);
			json.put("BMI", BMI);
			json.put("BMRB", BMRB);
			json.put("BodyType", BodyType);
			json.put("BodyWaterRate", BodyWaterRate);
			json.put("BoneMass", BoneMass);
			json.put("BothLeg250kR", BothLeg250kR);
			json.put("BothLeg250kX", BothLeg250kX);
			json.put("BothLeg500kR", BothLeg500kR);
			json.put("BothLeg500kX", BothLeg500kX);
			json.put("BothLeg50kR", BothLeg50kR);
			json.put("BothLeg50kX", BothLeg50kX);
			json.put("BothLeg5kR", BothLeg5kR);
			json.put("BothLeg5kX", BothLeg5kX);
			json.put("CheckSum", CheckSum);
			json.put("Clothes", Clothes);
			json.put("ECWTBWRate", ECWTBWRate);
			json.put("ExtracellularWater", ExtracellularWater);
			json.put("FatMass", FatMass);
			json.put("FatRate", FatRate);
			json.put("FFM", FFM);
			json.put("Gender", Gender);
			json.put("Height", Height);
			json.put("IDNumber", IDNumber);
			json.put("IntercellularWater", IntercellularWater);
			json.put("LeftArm250kR", LeftArm250kR);
			json.put("LeftArm250kX", LeftArm250kX);
			json.put("LeftArm500kR", LeftArm500kR);
			json.put("LeftArm500kX", LeftArm500kX);
			json.put("LeftArm50kR", LeftArm50kR);
			json.put("LeftArm50kX", LeftArm50kX);
			json.put("LeftArm5kR", LeftArm5kR);
			json.put("LeftArm5kX", LeftArm5kX);
			json.put("LeftArmFatMass", LeftArmFatMass);
			json.put("LeftArmFatRate", LeftArmFatRate);
			json.put("LeftArmFatScore", LeftArmFatScore);
			json.put("LeftArmFFM", LeftArmFFM);
			json.put("LeftArmMuscleMass", LeftArmMuscleMass);
			json.put("LeftArmMuscleScore", LeftArmMuscleScore);
			json.put("LeftLeg250kR", LeftLeg250kR);
			json.put("LeftLeg250kX", LeftLeg250kX);
			json.put("LeftLeg500kR", LeftLeg500kR);
			json.put("LeftLeg500kX", LeftLeg500kX);
			json.put("LeftLeg50kR", LeftLeg50kR);
			json.put("LeftLeg50kX", LeftLeg50kX);
			json.put("LeftLeg5kR", LeftLeg5kR);
			json.put("LeftLeg5kX", LeftLeg5kX);
			json.put("LeftLegFatMass", LeftLegFatMass);
			json.put("LeftLegFatRate", LeftLegFatRate);
			json.put("LeftLegFatScore", LeftLegFatScore);
			json.put("LeftLegFFM", LeftLegFFM);
			json.put("LeftLegMuscle", LeftLegMuscle);
			json.put("LeftLegMuscleScore", LeftLegMuscleScore);
			json.put("LeftSide250kR", LeftSide250kR);
			json.put("LeftSide250kX", LeftSide250kX);
			json.put("LeftSide500kR", LeftSide500kR);
			json.put("LeftSide500kX", LeftSide500kX);
			json.put("LeftSide50kR", LeftSide50kR);
			json.put("LeftSide50kX", LeftSide50kX);
			json.put("LeftSide5kR", LeftSide5kR);
			json.put("LeftSide5kX", LeftSide5kX);
			// The date is sent as whatever text the record held, because map copies it without
			// parsing or formatting.
			json.put("MeasureDate", MeasureDate);
			json.put("Model", Model);
			json.put("MuscleMass", MuscleMass);
			json.put("MuscleScore", MuscleScore);
			json.put("Obesity", Obesity);
			json.put("RightArm250kR", RightArm250kR);
			json.put("RightArm250kX", RightArm250kX);
			json.put("RightArm500kR", RightArm500kR);
			json.put("RightArm500kX", RightArm500kX);
			json.put("RightArm50kR", RightArm50kR);
			json.put("RightArm50kX", RightArm50kX);
			json.put("RightArm5kR", RightArm5kR);
			json.put("RightArm5kX", RightArm5kX);
			json.put("RightArmFatMass", RightArmFatMass);
			json.put("RightArmFatRate", RightArmFatRate);
			json.put("RightArmFatScore", RightArmFatScore);
			json.put("RightArmFFM", RightArmFFM);
			json.put("RightArmMuscle", RightArmMuscle);
			json.put("RightArmMuscleScore", RightArmMuscleScore);
			json.put("RightLeg250kR", RightLeg250kR);
			json.put("RightLeg250kX", RightLeg250kX);
			json.put("RightLeg500kR", RightLeg500kR);
			json.put("RightLeg500kX", RightLeg500kX);
			json.put("RightLeg50kR", RightLeg50kR);
			json.put("RightLeg50kX", RightLeg50kX);
			json.put("RightLeg5kR", RightLeg5kR);
			json.put("RightLeg5kX", RightLeg5kX);
			json.put("RightLegFatMass", RightLegFatMass);
			json.put("RightLegFatRate", RightLegFatRate);
			json.put("RightLegFatScore", RightLegFatScore);
			json.put("RightLegFFM", RightLegFFM);
			json.put("RightLegMuscle", RightLegMuscle);
			json.put("RightLegMuscleScore", RightLegMuscleScore);
			json.put("RohlerIndex", RohlerIndex);
			json.put("StandartWeight", StandartWeight);
			json.put("Status", Status);
			json.put("TotalBodyWater", TotalBodyWater);
			json.put("TrunkFatMass", TrunkFatMass);
			json.put("TrunkFatRate", TrunkFatRate);
			json.put("TrunkFatScore", TrunkFatScore);
			json.put("TrunkFFM", TrunkFFM);
			// The key keeps the field's spelling TrunkMucleScore letter for letter. Changing the
			// spelling here changes the key the receiver gets, independently of the field name.
			json.put("TrunkMucleScore", TrunkMucleScore);
			json.put("TrunkMuscleMass", TrunkMuscleMass);
			json.put("VisceralFatRate", VisceralFatRate);
			json.put("Weight", Weight);

			json.put("PhaseLAM", PhaseLAM);
			json.put("PhaseLBD", PhaseLBD);
			json.put("PhaseLLG", PhaseLLG);
			json.put("PhaseRAM", PhaseRAM);
			json.put("PhaseRRG", PhaseRRG);
			json.put("PhaseWLG", PhaseWLG);

			json.put("LeftSide1kR", LeftSide1kR);
			json.put("LeftSide1kX", LeftSide1kX);
			json.put("LeftSide1000kR", LeftSide1000kR);
			json.put("LeftSide1000kX", LeftSide1000kX);
			json.put("RightLeg1kR", RightLeg1kR);
			json.put("RightLeg1kX", RightLeg1kX);
			json.put("RightLeg1000kR", RightLeg1000kR);
			json.put("RightLeg1000kX", RightLeg1000kX);
			json.put("LeftLeg1kR", LeftLeg1kR);
			json.put("LeftLeg1kX", LeftLeg1kX);
			json.put("LeftLeg1000kR", LeftLeg1000kR);
			json.put("LeftLeg1000kX", LeftLeg1000kX);
			json.put("RightArm1kR", RightArm1kR);
			json.put("RightArm1kX", RightArm1kX);
			json.put("RightArm1000kR", RightArm1000kR);
			json.put("RightArm1000kX", RightArm1000kX);
			json.put("LeftArm1kR", LeftArm1kR);
			json.put("LeftArm1kX", LeftArm1kX);
			json.put("LeftArm1000kR", LeftArm1000kR);
			json.put("LeftArm1000kX", LeftArm1000kX);
			json.put("BothLeg1kR", BothLeg1kR);
			json.put("BothLeg1kX", BothLeg1kX);
			json.put("BothLeg1000kR", BothLeg1000kR);
			json.put("BothLeg1000kX", BothLeg1000kX);

			json.put("RightSide50kR", RightSide50kR);
			json.put("RightSide50kX", RightSide50kX);

			json.put("BothArm50kR",BothArm50kR);
			json.put("BothArm50kX",BothArm50kX);

			json.put("LeftArm6k25R",LeftArm6k25R);
			json.put("LeftArm6k25X",LeftArm6k25X);
			json.put("RightArm6k25R",RightArm6k25R);
			json.put("RightArm6k25X",RightArm6k25X);
			json.put("LeftLeg6k25R",LeftLeg6k25R);
			json.put("LeftLeg6k25X",LeftLeg6k25X);
			json.put("RightLeg6k25R",RightLeg6k25R);
			json.put("RightLeg6k25X",RightLeg6k25X);
			json.put("LeftSide6k25R",LeftSide6k25R);
			json.put("LeftSide6k25X",LeftSide6k25X);
			json.put("RightSide6k25R",RightSide6k25R);
			json.put("RightSide6k25X",RightSide6k25X);
			json.put("BothLeg6k25R",BothLeg6k25R);
			json.put("BothLeg6k25X",BothLeg6k25X);
			json.put("BothArm6k25R",BothArm6k25R);
			json.put("BothArm6k25X",BothArm6k25X);

			// The key is NoBody, although map reads the source field spelled Nobody.
			json.put("NoBody"  ,NoBody);

			// After map, this holds String.valueOf of the record's ManuelIdeals. If that record
			// field is a null object reference, the key carries the text null rather than being
			// dropped.
			json.put("ManuelIdeals",ManuelIdeals);
		}
		catch (JSONException e) {
			// The exception is printed and swallowed, so the method still returns the object with
			// whatever keys were put before the failure. Callers get no signal from the result
			// that it is incomplete.
			e.printStackTrace();
		}
		// This class keeps no reference to the returned object, so changes a caller makes to it do
		// not affect later toJSON results.
		return json;
	}

	/**
	 * Reassigns every field from the record and the member email, so one instance can be reused
	 * for another measurement without leftover values. Most values pass through String.valueOf, so
	 * the text depends on the source type: an int 70 becomes "70", a double 70.0 becomes "70.0",
	 * and a null object reference becomes "null". A null measurement throws NullPointerException
	 * at the first record read, after SpecialistEmail has already been set.
	 */
	public void map(MMeasurement measurement, String memberEmail)
	{
		// A fixed literal, independent of both arguments, so every request produced by map carries
		// this same address.
		SpecialistEmail = "specialist@scale.example";
		// The record's ID becomes ExternalID; for an ID of 42, this stores "42".
		ExternalID =String.valueOf( measurement.ID);
		Age =String.valueOf( measurement.Age);
		BasalMetabolism =String.valueOf( measurement.BasalMetabolism);
		CheckSum = measurement.CheckSum;
		IDNumber = measurement.IDNumber;
		// Copied by reference with no parsing or formatting, so the JSON date text is exactly what
		// the record holds, and null stays null.
		MeasureDate = measurement.MeasureDate;
		Model = measurement.Model;
		BMb =String.valueOf( measurement.BMb);
		BMI =String.valueOf( measurement.BMI);
		BMRB =String.valueOf( measurement.BMRB);
		BodyType =String.valueOf( measurement.BodyType);
		BodyWaterRate =String.valueOf( measurement.BodyWaterRate);
		BoneMass =String.valueOf( measurement.BoneMass);
		BothLeg250kR =String.valueOf( measurement.BothLeg250kR);
		BothLeg250kX =String.valueOf( measurement.BothLeg250kX);
		BothLeg500kR =String.valueOf( measurement.BothLeg500kR);
		BothLeg500kX =String.valueOf( measurement.BothLeg500kX);
		BothLeg50kR =String.valueOf( measurement.BothLeg50kR);
		BothLeg50kX =String.valueOf( measurement.BothLeg50kX);
		BothLeg5kR =String.valueOf( measurement.BothLeg5kR);
		BothLeg5kX =String.valueOf( measurement.BothLeg5kX);
		Clothes =String.valueOf( measurement.Clothes);
		ECWTBWRate =String.valueOf( measurement.ECWTBWRate);
		ExtracellularWater =String.valueOf( measurement.ExtracellularWater);
		FatMass =String.valueOf( measurement.FatMass);
		FatRate =String.valueOf( measurement.FatRate);
		FFM =String.valueOf( measurement.FFM);
		// Whatever type Gender has in the record, it is sent as its String.valueOf text. For
		// example, an int 1 yields "1", and toJSON then emits it as a quoted string, not a number.
		Gender =String.valueOf( measurement.Gender);
		Height =String.valueOf( measurement.Height);
		IntercellularWater =String.valueOf( measurement.IntercellularWater);
		LeftArm250kR =String.valueOf( measurement.LeftArm250kR);
		LeftArm250kX =String.valueOf( measurement.LeftArm250kX);
		LeftArm500kR =String.valueOf( measurement.LeftArm500kR);
		LeftArm500kX =String.valueOf( measurement.LeftArm500kX);
		LeftArm50kR =String.valueOf( measurement.LeftArm50kR);
		LeftArm50kX =String.valueOf( measurement.LeftArm50kX);
		LeftArm5kR =String.valueOf( measurement.LeftArm5kR);
		LeftArm5kX =String.valueOf( measurement.LeftArm5kX);
		LeftArmFatMass =String.valueOf( measurement.LeftArmFatMass);
		LeftArmFatRate =String.valueOf( measurement.LeftArmFatRate);
		LeftArmFatScore =String.valueOf( measurement.LeftArmFatScore);
		LeftArmFFM =String.valueOf( measurement.LeftArmFFM);
		LeftArmMuscleMass =String.valueOf( measurement.LeftArmMuscleMass);
		LeftArmMuscleScore =String.valueOf( measurement.LeftArmMuscleScore);
		LeftLeg250kR =String.valueOf( measurement.LeftLeg250kR);
		LeftLeg250kX =String.valueOf( measurement.LeftLeg250kX);
		LeftLeg500kR =String.valueOf( measurement.LeftLeg500kR);
		LeftLeg500kX =String.valueOf( measurement.LeftLeg500kX);
		LeftLeg50kR =String.valueOf( measurement.LeftLeg50kR);
		LeftLeg50kX =String.valueOf( measurement.LeftLeg50kX);
		LeftLeg5kR =String.valueOf( measurement.LeftLeg5kR);
		LeftLeg5kX =String.valueOf( measurement.LeftLeg5kX);
		LeftLegFatMass =String.valueOf( measurement.LeftLegFatMass);
		LeftLegFatRate =String.valueOf( measurement.LeftLegFatRate);
		LeftLegFatScore =String.valueOf( measurement.LeftLegFatScore);
		LeftLegFFM =String.valueOf( measurement.LeftLegFFM);
		LeftLegMuscle =String.valueOf( measurement.LeftLegMuscle);
		LeftLegMuscleScore =String.valueOf( measurement.LeftLegMuscleScore);
		LeftSide250kR =String.valueOf( measurement.LeftSide250kR);
		LeftSide250kX =String.valueOf( measurement.LeftSide250kX);
		LeftSide500kR =String.valueOf( measurement.LeftSide500kR);
		LeftSide500kX =String.valueOf( measurement.LeftSide500kX);
		LeftSide50kR =String.valueOf( measurement.LeftSide50kR);
		LeftSide50kX =String.valueOf( measurement.LeftSide50kX);
		LeftSide5kR =String.valueOf( measurement.LeftSide5kR);
		LeftSide5kX =String.valueOf( measurement.LeftSide5kX);
		MuscleMass =String.valueOf( measurement.MuscleMass);
		MuscleScore =String.valueOf( measurement.MuscleScore);
		Obesity =String.valueOf( measurement.Obesity);
		RightArm250kR =String.valueOf( measurement.RightArm250kR);
		RightArm250kX =String.valueOf( measurement.RightArm250kX);
		RightArm500kR =String.valueOf( measurement.RightArm500kR);
		RightArm500kX =String.valueOf( measurement.RightArm500kX);
		RightArm50kR =String.valueOf( measurement.RightArm50kR);
		RightArm50kX =String.valueOf( measurement.RightArm50kX);
		RightArm5kR =String.valueOf( measurement.RightArm5kR);
		RightArm5kX =String.valueOf( measurement.RightArm5kX);
		RightArmFatMass =String.valueOf( measurement.RightArmFatMass);
		RightArmFatRate =String.valueOf( measurement.RightArmFatRate);
		RightArmFatScore =String.valueOf( measurement.RightArmFatScore);
		RightArmFFM =String.valueOf( measurement.RightArmFFM);
		RightArmMuscle =String.valueOf( measurement.RightArmMuscle);
		RightArmMuscleScore =String.valueOf( measurement.RightArmMuscleScore);
		RightLeg250kR =String.valueOf( measurement.RightLeg250kR);
		RightLeg250kX =String.valueOf( measurement.RightLeg250kX);
		RightLeg500kR =String.valueOf( measurement.RightLeg500kR);
		RightLeg500kX =String.valueOf( measurement.RightLeg500kX);
		RightLeg50kR =String.valueOf( measurement.RightLeg50kR);
		RightLeg50kX =String.valueOf( measurement.RightLeg50kX);
		RightLeg5kR =String.valueOf( measurement.RightLeg5kR);
		RightLeg5kX =String.valueOf( measurement.RightLeg5kX);
		RightLegFatMass =String.valueOf( measurement.RightLegFatMass);
		RightLegFatRate =String.valueOf( measurement.RightLegFatRate);
		RightLegFatScore =String.valueOf( measurement.RightLegFatScore);
		RightLegFFM =String.valueOf( measurement.RightLegFFM);
		RightLegMuscle =String.valueOf( measurement.RightLegMuscle);
		RightLegMuscleScore =String.valueOf( measurement.RightLegMuscleScore);
		RohlerIndex =String.valueOf( measurement.RohlerIndex);
		StandartWeight =String.valueOf( measurement.StandartWeight);
		Status =String.valueOf( measurement.Status);
		TotalBodyWater =String.valueOf( measurement.TotalBodyWater);
		TrunkFatMass =String.valueOf( measurement.TrunkFatMass);
		TrunkFatRate =String.valueOf( measurement.TrunkFatRate);
		TrunkFatScore =String.valueOf( measurement.TrunkFatScore);
		TrunkFFM =String.valueOf( measurement.TrunkFFM);
		// Reads the record field TrunkMucleScore, whose spelling matches this field. Renaming
		// either side requires renaming the other, or this line stops compiling.
		TrunkMucleScore =String.valueOf( measurement.TrunkMucleScore);
		TrunkMuscleMass =String.valueOf( measurement.TrunkMuscleMass);
		VisceralFatRate =String.valueOf( measurement.VisceralFatRate);
		Weight =String.valueOf( measurement.Weight);

		PhaseLAM =String.valueOf( measurement.PhaseLAM);
		PhaseLBD =String.valueOf( measurement.PhaseLBD);
		PhaseLLG =String.valueOf( measurement.PhaseLLG);
		PhaseRAM =String.valueOf( measurement.PhaseRAM);
		PhaseRRG =String.valueOf( measurement.PhaseRRG);
		PhaseWLG =String.valueOf( measurement.PhaseWLG);

		LeftSide1kR =String.valueOf( measurement.LeftSide1kR);
		LeftSide1kX =String.valueOf( measurement.LeftSide1kX);
		LeftSide1000kR =String.valueOf( measurement.LeftSide1000kR);
		LeftSide1000kX =String.valueOf( measurement.LeftSide1000kX);
		RightLeg1kR =String.valueOf( measurement.RightLeg1kR);
		RightLeg1kX =String.valueOf( measurement.RightLeg1kX);
		RightLeg1000kR =String.valueOf( measurement.RightLeg1000kR);
		RightLeg1000kX =String.valueOf( measurement.RightLeg1000kX);
		LeftLeg1kR =String.valueOf( measurement.LeftLeg1kR);
		LeftLeg1kX =String.valueOf( measurement.LeftLeg1kX);
		LeftLeg1000kR =String.valueOf( measurement.LeftLeg1000kR);
		LeftLeg1000kX =String.valueOf( measurement.LeftLeg1000kX);
		RightArm1kR =String.valueOf( measurement.RightArm1kR);
		RightArm1kX =String.valueOf( measurement.RightArm1kX);
		RightArm1000kR =String.valueOf( measurement.RightArm1000kR);
		RightArm1000kX =String.valueOf( measurement.RightArm1000kX);
		LeftArm1kR =String.valueOf( measurement.LeftArm1kR);
		LeftArm1kX =String.valueOf( measurement.LeftArm1kX);
		LeftArm1000kR =String.valueOf( measurement.LeftArm1000kR);
		LeftArm1000kX =String.valueOf( measurement.LeftArm1000kX);
		BothLeg1kR =String.valueOf( measurement.BothLeg1kR);
		BothLeg1kX =String.valueOf( measurement.BothLeg1kX);
		BothLeg1000kR =String.valueOf( measurement.BothLeg1000kR);
		BothLeg1000kX =String.valueOf( measurement.BothLeg1000kX);

		// These assignments, like the rest below, go through String.valueOf exactly as the earlier
		// blocks do, so the same type-dependent text rules apply.
		RightSide50kR =String.valueOf(measurement.RightSide50kR);
		RightSide50kX =String.valueOf(measurement.RightSide50kX);

		BothArm50kR =String.valueOf(measurement.BothArm50kR);
		BothArm50kX =String.valueOf(measurement.BothArm50kX);

		LeftArm6k25R =String.valueOf(measurement.LeftArm6k25R);
		LeftArm6k25X =String.valueOf(measurement.LeftArm6k25X);
		RightArm6k25R =String.valueOf(measurement.RightArm6k25R);
		RightArm6k25X =String.valueOf(measurement.RightArm6k25X);
		LeftLeg6k25R =String.valueOf(measurement.LeftLeg6k25R);
		LeftLeg6k25X =String.valueOf(measurement.LeftLeg6k25X);
		RightLeg6k25R =String.valueOf(measurement.RightLeg6k25R);
		RightLeg6k25X =String.valueOf(measurement.RightLeg6k25X);
		LeftSide6k25R =String.valueOf(measurement.LeftSide6k25R);
		LeftSide6k25X =String.valueOf(measurement.LeftSide6k25X);
		RightSide6k25R =String.valueOf(measurement.RightSide6k25R);
		RightSide6k25X =String.valueOf(measurement.RightSide6k25X);
		BothLeg6k25R =String.valueOf(measurement.BothLeg6k25R);
		BothLeg6k25X =String.valueOf(measurement.BothLeg6k25X);
		BothArm6k25R =String.valueOf(measurement.BothArm6k25R);
		BothArm6k25X =String.valueOf(measurement.BothArm6k25X);

		// The source field is Nobody with a lower-case b. The value lands in NoBody and is sent
		// under that key.
		NoBody = String.valueOf(measurement.Nobody);
		ManuelIdeals=String.valueOf(measurement.ManuelIdeals);

		// Assigned as given and not taken from the record. A null argument therefore drops the
		// MemberEmail key from the JSON that toJSON produces.
		MemberEmail = memberEmail;
	}
}
