package com.valvolia.libraryjiayzsdk.utils;

import java.util.Calendar;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * Local midnight of the day holding the given time, in ms.
     */
    public static long getTodayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
