package unnamed;

/** Whether the floating voice player should be shown. */
public class VoicePlayerShowEvent {
    private final boolean show;

    public VoicePlayerShowEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
