package unnamed;

/** A list's loading state as text ("true"/"false"). */
public class LoadingEvent {
    private final String value;

    public LoadingEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
