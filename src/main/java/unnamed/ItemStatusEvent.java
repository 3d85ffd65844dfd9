package unnamed;

/**
 * Play state of one audio item from the floating player: the item's id (read as liveUid,
 * liveuid, courseId or id), whether it plays (isPlaying, playing, status) and a type
 * ("outAudio" from the floating player).
 */
public class ItemStatusEvent {
    private String liveUid;
    private boolean playing;
    private String type;

    public String getLiveUid() {
        return liveUid;
    }

    public void setLiveUid(String liveUid) {
        this.liveUid = liveUid;
    }

    public String getLiveuid() {
        return liveUid;
    }

    public String getCourseId() {
        return liveUid;
    }

    public String getId() {
        return liveUid;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean getPlaying() {
        return playing;
    }

    public boolean getStatus() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
