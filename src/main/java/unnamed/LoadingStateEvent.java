package unnamed;

/** A list's loading state as text ("true"/"false", "starScroll", ...); read as type or value. */
public class LoadingStateEvent {
    private final String value;

    public LoadingStateEvent(String value) {
        this.value = value;
    }

    public String getType() {
        return value;
    }

    public String getValue() {
        return value;
    }
}
