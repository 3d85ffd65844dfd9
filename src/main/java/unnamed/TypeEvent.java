package unnamed;

/** A notice ("OK") with a type or a code for the VIP screens. */
public class TypeEvent {
    private final String message;
    private String type;
    private String code;

    public TypeEvent(String message) {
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
