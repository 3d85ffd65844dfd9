package unnamed;

/**
 * Margin offset of a tip view from its anchor: start margin in px.
 */
public class MarginOffset {
    public final int start;

    public MarginOffset(int start) {
        this.start = start;
    }
}
