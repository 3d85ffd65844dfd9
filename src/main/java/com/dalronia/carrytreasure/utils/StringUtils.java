package com.dalronia.carrytreasure.utils;

import java.util.regex.Pattern;

/** Text checks of the older customer and search screens. */
public class StringUtils {
    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private StringUtils() {
    }

    /** True for null, "" and text made only of white space. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** True for null, "" and the text "null" that some replies carry. */
    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }
}
