package unnamed;

/**
 * Margin offset of a tip view from its anchor (obfuscated name kept from the callers): start
 * margin in px.
 */
public class zg2 {
    public final int start;

    public zg2(int start) {
        this.start = start;
    }
}
