package unnamed;

/**
 * "Reload" event between the team, course and test pages: {@code type} says which page it is for
 * ("TeamCourse", "lesson", "switch", "test", "intro", ...; also read as page, target, tag or
 * which), {@code action} what to do ("update", "password").
 */
public class PageActionEvent {

    private String type;
    private String action;
    private String data;

    public PageActionEvent(String type, String action) {
        this.type = type;
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public String getPage() {
        return type;
    }

    public String getTarget() {
        return type;
    }

    public String getTag() {
        return type;
    }

    public String getWhich() {
        return type;
    }

    public String getAction() {
        return action;
    }

    /** Extra payload of the event (e.g. a new count), null when none was set. */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
