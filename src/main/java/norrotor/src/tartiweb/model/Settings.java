package norrotor.src.tartiweb.model;

/**
 * One row of a two-line list: a label and its value.
 */
public class Settings {

    private String first;
    private String second;

    public Settings(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
