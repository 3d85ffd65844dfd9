package unnamed;

/** The index of the next message to play, and whether to play it. */
public class PlayIndexEvent {
    private final int index;
    private final boolean play;

    public PlayIndexEvent(int index, boolean play) {
        this.index = index;
        this.play = play;
    }

    public int getIndex() {
        return index;
    }

    public boolean isPlay() {
        return play;
    }
}
