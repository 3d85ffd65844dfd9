package unnamed;

/** Whether the store page may slide (its header is fully shown). */
public class SlideEvent {
    private boolean state;

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
