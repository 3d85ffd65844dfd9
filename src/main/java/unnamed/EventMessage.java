package unnamed;

/**
 * A notice with a word (message, e.g. "ok", "testVip"), a type, and for download progress a numeric
 * code with its data object.
 */
public class EventMessage {
    private String message;
    private String type;
    private int code;
    private Object data;

    public EventMessage() {
    }

    public EventMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
