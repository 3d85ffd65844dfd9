package unnamed;

/** A password step finished: where from ("intro") and what ("password"). */
public class PasswordEvent {
    private String from;
    private String action;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
