package unnamed;

/**
 * Customer data finished (loading = false, with a result code such as 100) or started loading;
 * receivers read the flag as isRefresh or isLoading.
 */
public class LoadStateEvent {
    private final boolean loading;
    private final int code;

    public LoadStateEvent(boolean loading) {
        this(loading, 0);
    }

    public LoadStateEvent(boolean loading, int code) {
        this.loading = loading;
        this.code = code;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isRefresh() {
        return loading;
    }

    public int getCode() {
        return code;
    }
}
