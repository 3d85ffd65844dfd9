package unnamed;

/** Whether the voice player is playing. */
public class VoicePlayerEvent {
    private boolean playing;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
