package com.dalronia.carrytreasure.utils;

import java.util.Calendar;

/** Age from a birth date. */
public class GetAgeUtil {

    private GetAgeUtil() {
    }

    /** Full years between a "yyyyMMdd" birth date and today; 0 for a date that cannot be read. */
    public static int getAge(String birth) {
        if (birth == null || birth.length() != 8) return 0;
        int year;
        int month;
        int day;
        try {
            year = Integer.parseInt(birth.substring(0, 4));
            month = Integer.parseInt(birth.substring(4, 6));
            day = Integer.parseInt(birth.substring(6, 8));
        } catch (NumberFormatException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int m = now.get(Calendar.MONTH) + 1;
        if (m < month || (m == month && now.get(Calendar.DAY_OF_MONTH) < day)) age--;
        return Math.max(age, 0);
    }
}
