package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Coloured texts for search results.
 */
public final class SpanTextUtil {
    private SpanTextUtil() {
    }

    /**
     * text with every occurrence of keyword in color, e.g. "保险产品" with keyword "产品" colours
     * the last two characters. ignoreCase matches letters regardless of case.
     */
    public static SpannableStringBuilder highlightKeyword(String text, String keyword, int color, boolean ignoreCase) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (text == null || keyword == null || keyword.isEmpty()) {
            return builder;
        }
        String haystack = ignoreCase ? text.toLowerCase(Locale.getDefault()) : text;
        String needle = ignoreCase ? keyword.toLowerCase(Locale.getDefault()) : keyword;
        // Lower-casing may change lengths for a few scripts; then there is no highlight.
        if (haystack.length() != text.length()) {
            return builder;
        }
        int from = 0;
        int at;
        while ((at = haystack.indexOf(needle, from)) >= 0) {
            builder.setSpan(new ForegroundColorSpan(color), at, at + needle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = at + needle.length();
        }
        return builder;
    }

    /** The whole text in color. */
    public static SpannableStringBuilder colorText(String text, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
