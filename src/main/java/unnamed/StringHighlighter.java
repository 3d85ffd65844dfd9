package unnamed;

import android.text.SpannableStringBuilder;

/** The StringHighlighter name of {@link HighlightUtils}, with the names only it is called with. */
public final class StringHighlighter extends HighlightUtils {

    private StringHighlighter() {
    }

    /** Plain text, no colour. */
    public static SpannableStringBuilder highlight(CharSequence text) {
        return toSpannable(text);
    }

    public static SpannableStringBuilder format(CharSequence text) {
        return toSpannable(text);
    }

    /** The whole text in {@code color}. */
    public static SpannableStringBuilder highlight(CharSequence text, int color) {
        return colorText(text, color);
    }

    public static SpannableStringBuilder applyColor(CharSequence text, int color) {
        return colorText(text, color);
    }

    public static SpannableStringBuilder withColor(CharSequence text, int color) {
        return colorText(text, color);
    }

    public static SpannableStringBuilder toColoredSpannable(CharSequence text, int color) {
        return colorText(text, color);
    }
}
