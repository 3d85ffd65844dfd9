package unnamed;

/** Customer data changed: the action ("success", "update", "create") and, for "update", a count. */
public class CustomerUpdateEvent {
    private final String action;
    private final int status;

    public CustomerUpdateEvent(String action) {
        this(action, 0);
    }

    public CustomerUpdateEvent(String action, int status) {
        this.action = action;
        this.status = status;
    }

    public String getAction() {
        return action;
    }

    public int getStatus() {
        return status;
    }
}
