package unnamed;

/**
 * Field names of the server's reply envelope.
 */
public final class ResponseKeys {
    public static final String MESSAGE_KEY = "msg";

    private ResponseKeys() {
    }
}
