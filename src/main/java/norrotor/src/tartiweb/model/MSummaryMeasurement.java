/*
 * One measurement summary with device, member, date, weight, BMI and BMRB values; the unset
 * numbers default to zero.
 */
package norrotor.src.tartiweb.model;

public class MSummaryMeasurement {
    public int ID;
    public String DeviceName;
    public String MemberEmail;
    public int MemberID = 0;
    public String MeasureDate = "";
    public double Weight;
    public double BMI = 0.0;
    public int BMRB = 0;
}
