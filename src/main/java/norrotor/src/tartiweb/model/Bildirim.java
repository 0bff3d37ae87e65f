/*
 * Holds one list entry as two strings, a message and a cal text, which BildirimAdapter puts into
 * the two text views of each row.
 */
package norrotor.src.tartiweb.model;

public class Bildirim {

    private String message;
    private String cal;

    public Bildirim(String message, String cal) {
        this.message = message;
        this.cal = cal;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCal() {
        return cal;
    }

    public void setCal(String cal) {
        this.cal = cal;
    }
}
