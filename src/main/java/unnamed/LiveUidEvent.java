package unnamed;

/** The live (audio) item id now current. */
public class LiveUidEvent {
    private String liveuid;

    public String getLiveuid() {
        return liveuid;
    }

    public void setLiveuid(String liveuid) {
        this.liveuid = liveuid;
    }
}
