/*
 * Turns the gap between a caller-supplied now and a date into short labels for flings, general
 * timestamps and chat lists. It also splits a span into hours, minutes and seconds for countdowns.
 * Spans are measured in fixed millisecond units and cut with integer division, so every count is
 * rounded down.
 */
package com.elrovex.fling.utils;

import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBFling;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * All units are in milliseconds.
     */
    private static long MINUTE = 60 * 1000;
    private static long HOUR = MINUTE * 60;
    private static long DAY = HOUR * 24;
    /**
     * A month is a fixed 30 days, so a year counts as 12 × 30 = 360 days.
     */
    private static long MONTH = DAY * 30;
    private static long YEAR = MONTH * 12;

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Anything under a minute, including future times, shows "1M"; 90 minutes shows "1H"; 13 days
     * shows "13D"; 14 days or more shows the date.
     */
    public static String getFlingAge(final long now, DBFling fling) {

        Date d = fling.getCreatedAt();
        long millisAgo = now - d.getTime();

        if (millisAgo < MINUTE) {
            return "1M";
        } else if (millisAgo < HOUR) {
            // For example, 59.9 minutes rounds down to "59M".
            long minutes = millisAgo / MINUTE;
            return minutes + "M";
        } else if (millisAgo < DAY) {
            long hours = millisAgo / HOUR;
            return hours + "H";
        } else if (millisAgo < 14 * DAY) {
            // For example, 13.9 days gives "13D".
            long days = millisAgo / DAY;
            return days + "D";
        }

        // Dates from 14 days back omit the year and are formatted in the default locale.
        return new SimpleDateFormat("d MMMM").format(d);
    }

    private static String pluralize(long value) {
        // Both 0 and 1 take the singular: "1 minute ago", but "2 minutes ago".
        return value >= 2L ? "s" : "";
    }

    public static String getTimeAgo(final long now, Date dateTime) {
        long millisAgo = now - dateTime.getTime();

        if (millisAgo < MINUTE) {
            return "Just now";
        } else if (millisAgo < HOUR) {
            long minutes = millisAgo / MINUTE;
            return minutes + " minute" + pluralize(minutes) + " ago";
        } else if (millisAgo < DAY) {
            // Spans from one hour up to one day show the clock time instead of a relative phrase.
            return (new SimpleDateFormat("HH:mm")).format(dateTime);
        } else if (millisAgo < MONTH) {
            long days = millisAgo / DAY;
            return days + " day" + pluralize(days) + " ago";
        } else if (millisAgo < YEAR) {
            // For example, 45 days gives 45 / 30 = 1, so the label is "1 month ago".
            long months = millisAgo / MONTH;
            return months + " month" + pluralize(months) + " ago";
        } else {
            return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(dateTime);
        }
    }

    public static String getChatAge(final long now, Date dateTime) {
        // Days are counted as whole 24-hour periods, not calendar days. For example, 30 hours ago
        // gives 1 and shows "yesterday", while 23 hours ago gives 0 and shows the time.
        long daysAgo = (now - dateTime.getTime()) / DAY;

        // A span of 365 or more whole days shows the full date.
        if (daysAgo > 364L) {
            return new SimpleDateFormat("dd/MM/yyyy").format(dateTime);
        } else if (daysAgo > 6L) {
            return new SimpleDateFormat("dd MMM").format(dateTime).toUpperCase();
        } else if (daysAgo > 1L) {
            // Spans of 2 to 6 days show the upper-cased short weekday name.
            return new SimpleDateFormat("EEE").format(dateTime).toUpperCase();
        } else if (daysAgo > 0L) {
            return FlingApp.getContext().getString(R.string.yesterday);
        }

        return (new SimpleDateFormat("HH:mm")).format(dateTime);
    }

    public static TimeTriple diffToTriple(long diff) {
        // Worked example: 3725000 ms gives h = 1, leaving 125000 ms, then m = 2, leaving 5000 ms,
        // then s = 5. Any leftover milliseconds below one second are dropped.
        int h = (int) (diff / HOUR);
        diff -= h * HOUR;
        int m = (int) (diff / MINUTE);
        diff -= m * MINUTE;
        int s = (int) (diff / 1000);

        return new TimeTriple(h, m, s);
    }
}
