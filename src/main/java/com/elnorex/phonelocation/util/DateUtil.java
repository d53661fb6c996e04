/*
 * Formats days relative to today in the device's time zone with the China locale. Both day helpers
 * go through dayMillis and then the pattern formatter.
 */
package com.elnorex.phonelocation.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {

    /**
     * The day dayOffset days from today, as shown on a tab, e.g. "12-16".
     */
    public static String formatDate(int dayOffset) {
        return formatDate(dayMillis(dayOffset), "MM-dd");
    }

    /**
     * The day dayOffset days from today, as the server's history query takes it.
     */
    public static String getQueryDate(int dayOffset) {
        return formatDate(dayMillis(dayOffset), "yyyy-MM-dd");
    }

    public static String formatDate(long millis, String pattern) {
        // Builds a new SimpleDateFormat on each call, because that class is not thread-safe and
        // these methods are static.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(millis);
    }

    private static long dayMillis(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH carries into month and year, so an offset of -1 on the first of
        // March gives the last day of February; the time of day is kept.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTimeInMillis();
    }
}
