package unnamed;

/** The id of the item that is playing (posted when it is removed from the history). */
public class PlayingEvent {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
