package unnamed;

/** Whether the community list is scrolled to its top (the host enables pull-to-refresh then). */
public class ListTopEvent {
    private final boolean top;

    public ListTopEvent(boolean top) {
        this.top = top;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isEnabled() {
        return top;
    }
}
