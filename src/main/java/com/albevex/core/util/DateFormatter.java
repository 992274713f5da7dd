/*
 * Turns timestamps into labels relative to the current local day, and turns durations into unit
 * counts. formatDate finds day boundaries from a Calendar set to today's midnight and picks one of
 * four formats. formatDuration splits milliseconds into hours, minutes and seconds and prints a
 * chosen number of units.
 */
package com.albevex.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Dates relative to today, and durations. The formats are used on the UI thread only. */
public final class DateFormatter {
    public static final SimpleDateFormat SHORT_FORMAT = new SimpleDateFormat("h:mm a", Locale.getDefault());
    public static final SimpleDateFormat FULL_FORMAT = new SimpleDateFormat("d MMM yyyy, h:mm a", Locale.getDefault());
    public static final SimpleDateFormat DEFAULT_FORMAT = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
    public static final SimpleDateFormat SECTION_STYLE = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
    public static final SimpleDateFormat LABEL_STYLE = new SimpleDateFormat("EEEE", Locale.getDefault());

    /**
     * Formats the time with today's, yesterday's or this week's (the last 7 days) format, and
     * older times with olderFormat. A null format gives "Today", "Yesterday" or the day's name.
     */
    public static String formatDate(long time, SimpleDateFormat todayFormat,
                                    SimpleDateFormat yesterdayFormat, SimpleDateFormat weekFormat,
                                    SimpleDateFormat olderFormat) {
        Calendar day = Calendar.getInstance();
        // Clearing these fields to midnight makes every boundary the start of a day. A time at
        // 00:05 today counts as today; 23:59 yesterday does not.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, -1);
        long yesterday = day.getTimeInMillis();
        // Five more days back gives the start of the sixth day before today. If today is Friday,
        // week is the previous Saturday at 00:00, so Saturday through Wednesday use weekFormat.
        day.add(Calendar.DAY_OF_MONTH, -5);
        long week = day.getTimeInMillis();

        // Any time at or after midnight takes this branch, a future time included.
        if (time >= today) {
            return todayFormat != null ? todayFormat.format(time) : "Today";
        } else if (time >= yesterday) {
            return yesterdayFormat != null ? yesterdayFormat.format(time) : "Yesterday";
        } else if (time >= week) {
            return weekFormat != null ? weekFormat.format(time) : LABEL_STYLE.format(time);
        }
        // Unlike the other three formats, olderFormat has no text fallback, so callers pass a
        // non-null format.
        return olderFormat.format(time);
    }

    /** For example 75000 ms with 2 parts gives "1 min 15 sec"; leading zero units are skipped. */
    public static String formatDuration(long millis, int parts) {
        // Hours are not reduced modulo 24: 90000000 ms gives {25, 0, 0}.
        long[] values = {millis / 3600000, millis / 60000 % 60, millis / 1000 % 60};
        String[] units = {"hr", "min", "sec"};
        int i = 0;
        // The skip stops at seconds, so 0 ms still prints "0 sec". Zeros after the first printed
        // unit are kept: 3600000 ms with 2 parts prints "1 hr 0 min".
        while (i < values.length - 1 && values[i] == 0) {
            i++;
        }
        StringBuilder text = new StringBuilder();
        // A parts value of 0 or less prints nothing and returns "". Remainders under one second
        // are always dropped.
        for (; i < values.length && parts > 0; i++, parts--) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(values[i]).append(' ').append(units[i]);
        }
        return text.toString();
    }
}
