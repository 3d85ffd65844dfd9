package unnamed;

/** Which podcast message (index) the player moved to, and whether it is being played. */
public class MessagePlayEvent {
    private final int index;
    private final boolean playing;

    public MessagePlayEvent(int index, boolean playing) {
        this.index = index;
        this.playing = playing;
    }

    public int getIndex() {
        return index;
    }

    public boolean isPlaying() {
        return playing;
    }
}
