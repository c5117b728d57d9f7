package com.lannomex.thermometer.util;

import java.util.Calendar;

public class DateUtils {

    /**
     * First millisecond of the local day that holds the given time.
     */
    public static long startOfDay(long time) {
        // Calendar.getInstance uses the default time zone and locale, so day bounds are local.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Last millisecond of the local day that holds the given time.
     */
    public static long endOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay(time));
        // Adding one calendar day, not 24 hours, keeps the end right on 23- and 25-hour
        // daylight-saving days.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * Reads the time stamp that follows the two value bytes of a stored reading, laid out as
     * ByteUtils.currentTimeBytes writes it: year little-endian, then zero-based month and day,
     * hour, minute and second.
     */
    public static long parseTimestamp(byte[] data) {
        // The data needs at least 9 bytes (two value bytes, then seven time bytes).
        int year = ByteUtils.bytesToShort(new byte[]{data[2], data[3]});
        Calendar calendar = Calendar.getInstance();
        // Without clear, the millisecond field would keep the current time's value.
        calendar.clear();
        // Month is stored zero-based as Calendar expects; day is stored one lower than
        // day-of-month.
        calendar.set(year, data[4], data[5] + 1, data[6], data[7], data[8]);
        return calendar.getTimeInMillis();
    }
}
