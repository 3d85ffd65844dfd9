package unnamed;

import com.dalronia.carrytreasure.utils.JudgeRangeUtil;

/** Whether an age fits a product's age range; see {@link JudgeRangeUtil#judgeAgeRange}. */
public final class ParamRangeUtil {

    private ParamRangeUtil() {
    }

    public static boolean check(String ageRange, String paramRange, String ageValue) {
        return JudgeRangeUtil.judgeAgeRange(ageRange, paramRange, ageValue);
    }

    public static boolean inRange(String ageRange, String paramRange, String ageValue) {
        return check(ageRange, paramRange, ageValue);
    }
}
