package unnamed;

import com.dalronia.carrytreasure.utils.JudgeRangeUtil;

/**
 * Texts of product parameters.
 */
public final class TextFormatUtils {
    private TextFormatUtils() {
    }

    /** The "min-max" bounds of a parameter range, "" when it has none (see JudgeRangeUtil). */
    public static String format(String paramRange) {
        return JudgeRangeUtil.judgeRange(paramRange);
    }
}
