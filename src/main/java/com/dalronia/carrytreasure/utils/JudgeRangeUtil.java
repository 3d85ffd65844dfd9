package com.dalronia.carrytreasure.utils;

/**
 * Reads the value ranges of product parameters. A range is written "min-max", optionally
 * followed by alternatives after "或" (e.g. "0-70或75"); only the first part bounds a value.
 */
public class JudgeRangeUtil {

    private JudgeRangeUtil() {
    }

    /** {min, max} of the first part of the range, or null when it is not "min-max". */
    private static long[] bounds(String range) {
        if (range == null) return null;
        String first = range.split("或")[0].trim();
        String[] parts = first.split("-");
        if (parts.length != 2) return null;
        try {
            return new long[]{Long.parseLong(parts[0].trim()), Long.parseLong(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The bounds of a range as "min-max" (e.g. "0-70或75" gives "0-70"), which the product pages
     * split on "-" to check an entry and show in their hints; "" when the range cannot be read.
     */
    public static String judgeRange(String range) {
        long[] b = bounds(range);
        if (b == null) return "";
        return b[0] + "-" + b[1];
    }

    /**
     * Whether a rider fits the insured's age: with an age chosen, whether it lies in the rider's
     * age range; with none, whether the rider's range overlaps the main product's ageRange.
     * A rider range that cannot be read never excludes it.
     */
    public static boolean judgeAgeRange(String ageRange, String paramRange, String ageValue) {
        long[] rider = bounds(paramRange);
        if (rider == null) return true;
        if (ageValue != null && ageValue.trim().length() > 0) {
            try {
                long age = Long.parseLong(ageValue.trim());
                return age >= rider[0] && age <= rider[1];
            } catch (NumberFormatException e) {
                return true;
            }
        }
        long[] main = bounds(ageRange);
        if (main == null) return true;
        return rider[0] <= main[1] && main[0] <= rider[1];
    }
}
