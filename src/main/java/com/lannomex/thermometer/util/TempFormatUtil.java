package com.lannomex.thermometer.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Chart x values: the live chart counts seconds since the app start, the record chart counts
 * minutes of the day.
 */
public class TempFormatUtil {

    /**
     * Whole seconds of a millisecond time; differences of two are live chart x values.
     */
    public static long toSeconds(long time) {
        return time / 1000;
    }

    public static float toChartX(long timestamp, long startTime) {
        // Both times are truncated before subtracting, so start 1999 ms and time 3001 ms give 3 -
        // 1 = 2, not 1.
        return toSeconds(timestamp) - toSeconds(startTime);
    }

    /**
     * Clock time of a live chart x value.
     */
    public static String formatTime(long startTime, float x) {
        // The x value's fraction is dropped and whole seconds are added to the exact start
        // millisecond.
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(startTime + (long) x * 1000));
    }

    public static int minuteOfDay(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // Ranges 0 to 1439 in the default time zone; 13:05 gives 785.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Clock time of a record chart x value.
     */
    public static String formatTimeOfDay(float minuteOfDay) {
        // A fractional minute is truncated, so 785.9 shows as "13:05".
        int minute = (int) minuteOfDay;
        return String.format(Locale.getDefault(), "%02d:%02d", minute / 60, minute % 60);
    }
}
