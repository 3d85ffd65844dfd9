package unnamed;

/** Number of customers currently selected. */
public class CustomerCountEvent {
    private final int count;

    public CustomerCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
