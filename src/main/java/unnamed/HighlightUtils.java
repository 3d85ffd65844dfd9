package unnamed;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Search-result text: the search word coloured (red by default) inside the text, or the whole
 * text in one colour. Null text gives an empty result. StringHighlighter is the same helper.
 */
public class HighlightUtils {

    /** Colour of the search word when the caller gives none. */
    public static final int DEFAULT_HIGHLIGHT = Color.parseColor("#FF2020");

    protected HighlightUtils() {
    }

    /** Plain text, no colour. */
    public static SpannableStringBuilder toSpannable(CharSequence text) {
        return new SpannableStringBuilder(text == null ? "" : text);
    }

    public static SpannableStringBuilder plainText(CharSequence text) {
        return toSpannable(text);
    }

    /** The whole text in {@code color}. */
    public static SpannableStringBuilder colorText(CharSequence text, int color) {
        SpannableStringBuilder b = toSpannable(text);
        b.setSpan(new ForegroundColorSpan(color), 0, b.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return b;
    }

    public static SpannableStringBuilder coloredText(CharSequence text, int color) {
        return colorText(text, color);
    }

    public static SpannableStringBuilder colorize(CharSequence text, int color) {
        return colorText(text, color);
    }

    public static SpannableStringBuilder plainText(CharSequence text, int color) {
        return colorText(text, color);
    }

    /**
     * {@code keyword} in {@code color} wherever it occurs in {@code text} ({@code all} false:
     * only its first occurrence); the rest of the text keeps the view's colour.
     */
    public static SpannableStringBuilder highlight(CharSequence text, String keyword, int color, boolean all) {
        SpannableStringBuilder b = toSpannable(text);
        if (keyword == null || keyword.isEmpty()) {
            return b;
        }
        String s = b.toString();
        int from = 0;
        while (true) {
            int i = s.indexOf(keyword, from);
            if (i < 0) {
                break;
            }
            b.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!all) {
                break;
            }
            from = i + keyword.length();
        }
        return b;
    }

    public static SpannableStringBuilder highlight(CharSequence text, String keyword, int color) {
        return highlight(text, keyword, color, true);
    }

    public static SpannableStringBuilder highlight(CharSequence text, String keyword) {
        return highlight(text, keyword, DEFAULT_HIGHLIGHT, true);
    }

    public static SpannableStringBuilder highlightKeyword(CharSequence text, String keyword) {
        return highlight(text, keyword, DEFAULT_HIGHLIGHT, true);
    }

    public static SpannableStringBuilder highlightKeyword(CharSequence text, String keyword, int color, boolean all) {
        return highlight(text, keyword, color, all);
    }
}
