package unnamed;

/** A home-page notice ("OK") with a type and, for a category pick, the category id. */
public class HomeEvent {
    private final String message;
    private String type;
    private String classId;

    public HomeEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}
