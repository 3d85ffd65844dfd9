package unnamed;

/** Whether the live broadcast has ended. */
public class LiveEndEvent {
    private boolean ended;

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }
}
