package norrotor.src.tartiweb.model;

public class MListViewMeasurements {

    public int measurementId = 0;
    public boolean isSection = false;
    public String textValue = "";

}
