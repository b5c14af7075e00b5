package com.alsadex.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The day of the date in full, in the given locale and the default time zone.
     */
    public static String formatDate(Date date, Locale locale) {
        return DateFormat.getDateInstance(DateFormat.FULL, locale).format(date);
    }

    /**
     * The day of the date in full, in the default locale and the given time zone.
     */
    public static String formatDate(Date date, TimeZone timeZone) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.FULL);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /**
     * Midnight of the day that holds the time, in the given time zone.
     */
    public static long startOfDay(long time, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight of the day after the one that starts at dayStart.
     */
    public static long nextDay(long dayStart, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(dayStart);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }
}
