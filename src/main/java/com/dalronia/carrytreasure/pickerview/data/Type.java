package com.dalronia.carrytreasure.pickerview.data;

/** Which columns the time picker shows. */
public enum Type {
    /** Year, month, day, hour and minute. */
    ALL,
    /** Month, day, hour and minute of the current year. */
    MONTH_DAY_HOUR_MIN
}
