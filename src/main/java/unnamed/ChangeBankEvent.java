package unnamed;

/**
 * A one-word notice between screens ("OK", "CHANGEBANK", "changemobile", "coursecode",
 * "finishIntroDetail", ...). Receivers read the word as type, message, result or action; the
 * optional data (e.g. the live id with "finishIntroDetail") is also read as liveId.
 */
public class ChangeBankEvent {
    private final String type;
    private String data;

    public ChangeBankEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return type;
    }

    public String getResult() {
        return type;
    }

    public String getAction() {
        return type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getLiveId() {
        return data;
    }
}
