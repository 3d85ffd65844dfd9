package unnamed;

/**
 * Posted on the event bus when a link or banner asks the current screen to act: message "OK",
 * a type ("1" product ad with its code, "4" banner with its value) and a flag.
 */
public class ActionEvent {
    private String message;
    private boolean flag;
    private String type;
    private String code;
    private String value;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
