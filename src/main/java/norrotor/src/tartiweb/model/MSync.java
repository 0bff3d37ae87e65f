/*
 * Links a system id to an external id, with SType starting at 3.
 */
package norrotor.src.tartiweb.model;

public class MSync {
    public int ID;
    public int SystemID;
    public int ExternalID = 0;
    public int SType = 3;
}
