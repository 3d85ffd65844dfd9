package unnamed;

/** Whether the voice player is visible. */
public class VoicePlayerStatusEvent {
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
