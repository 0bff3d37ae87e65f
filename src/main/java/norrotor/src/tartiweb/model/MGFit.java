/*
 * A dated integer value held in two public fields, null and zero until set.
 */
package norrotor.src.tartiweb.model;

import java.util.Date;

public class MGFit  {
    public Date date;
    public int value;
}
