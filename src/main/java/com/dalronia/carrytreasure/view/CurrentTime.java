package com.dalronia.carrytreasure.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats times for the follow-up records: full time to store, minutes to show. */
public class CurrentTime {

    private CurrentTime() {
    }

    /** "yyyy-MM-dd HH:mm:ss" of now. */
    public static String getCurrentTime() {
        return getCurrentTime(System.currentTimeMillis());
    }

    /** "yyyy-MM-dd HH:mm:ss" of the given epoch milliseconds. */
    public static String getCurrentTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /** "yyyy-MM-dd HH:mm" of now. */
    public static String getCurrentTimeForHm() {
        return getCurrentTimeForHm(System.currentTimeMillis());
    }

    /** "yyyy-MM-dd HH:mm" of the given epoch milliseconds. */
    public static String getCurrentTimeForHm(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
