package unnamed;

/** Whether the app bar's header is shown (expanded) or collapsed. */
public class AppBarScrollEvent {
    private boolean shown;

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
