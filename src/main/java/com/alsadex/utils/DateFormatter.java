/*
 * Builder-configured formatter for an entity's start and end dates: the constructor resolves the
 * time zone, a medium day format and a 12 or 24 hour time format once, and formatRange joins them
 * according to the mode. Without a time zone the device's default is used for both formats.
 */
package com.alsadex.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats an entity's dates. Mode 1 gives the start's day; mode 2 gives the range, with the end's
 * day left out when it is the start's day. A null start gives no text (null).
 */
public class DateFormatter {

    public static final int MODE_DAY = 1;
    public static final int MODE_RANGE = 2;

    private final int mode;
    private final DateFormat dayFormat;
    private final DateFormat timeFormat;

    private DateFormatter(Builder builder) {
        TimeZone timeZone = builder.timeZone != null ? builder.timeZone : TimeZone.getDefault();
        mode = builder.mode;
        dayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        dayFormat.setTimeZone(timeZone);
        boolean is24 = builder.context == null || android.text.format.DateFormat.is24HourFormat(builder.context);
        timeFormat = new SimpleDateFormat(is24 ? "HH:mm" : "h:mm a");
        timeFormat.setTimeZone(timeZone);
    }

    public String formatRange(Date start, Date end) {
        if (start == null) {
            return null;
        }
        String startDay = dayFormat.format(start);
        // Any mode other than MODE_RANGE, including an unknown number, gives just the start's day.
        if (mode != MODE_RANGE) {
            return startDay;
        }
        String text = startDay + " " + timeFormat.format(start);
        // A missing end, or one equal to the start, gives the start's day and a single time, as in
        // day 14:00.
        if (end == null || end.equals(start)) {
            return text;
        }
        String endDay = dayFormat.format(end);
        // Example: 14:00 to 16:00 on one day gives day 14:00 - 16:00; when the end falls on
        // another day its day is written before 16:00.
        return text + " - " + (endDay.equals(startDay) ? "" : endDay + " ") + timeFormat.format(end);
    }

    public static class Builder {
        private TimeZone timeZone;
        private int mode = MODE_DAY;
        private Context context;

        public Builder timeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public Builder mode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Gives the device's 12/24-hour setting; without it times are 24-hour.
         */
        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public DateFormatter build() {
            return new DateFormatter(this);
        }
    }
}
