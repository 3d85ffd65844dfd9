package unnamed;

/** Asks screens to close ("OK"); the word is read as message, msg or result. */
public class CloseEvent {
    private final String message;

    public CloseEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getMsg() {
        return message;
    }

    public String getResult() {
        return message;
    }
}
