package unnamed;

/** A qualification course's audio state changed (e.g. "qualifyplayend") for a course id. */
public class QualifyPlayEvent {
    private final boolean refresh;
    private final String type;
    private int courseId;

    public QualifyPlayEvent(boolean refresh, String type) {
        this.refresh = refresh;
        this.type = type;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public String getType() {
        return type;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }
}
