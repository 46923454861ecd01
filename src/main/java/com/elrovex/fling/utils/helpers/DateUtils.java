/*
 * Converts between calendar fields, epoch milliseconds and date strings in the default time zone
 * and locale; month arguments are zero-based as in Calendar.
 */
package com.elrovex.fling.utils.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static Calendar cal = Calendar.getInstance();

    public static Long dateToMilis(int year, int month, int day) {
        // Only the date fields change, so the time of day left in the shared calendar carries into
        // the result.
        DateUtils.cal.set(year, month, day);
        return DateUtils.cal.getTimeInMillis();
    }

    public static String milisToDateString(long milis) {
        DateUtils.cal = Calendar.getInstance();
        DateUtils.cal.setTimeInMillis(milis);

        // Month gets one added and nothing is padded: day 5 of month index 0 prints "5/1/" then
        // the year.
        return DateUtils.cal.get(Calendar.DAY_OF_MONTH) + "/" + (DateUtils.cal.get(Calendar.MONTH) + 1) + "/" + DateUtils.cal.get(Calendar.YEAR);
    }

    /**
     * Returns null if either argument is null or parsing fails; the exception is only printed.
     * dmyToFormat does the same for day/month/year input.
     */
    public static String ymdToFormat(String ymdDate, String format) {
        String formated = null;

        if (ymdDate != null && format != null) {
            try {
                Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(ymdDate);
                formated = new SimpleDateFormat(format, Locale.getDefault()).format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return formated;
    }

    public static String dmyToFormat(String dmyDate, String format) {
        String formated = null;

        if (dmyDate != null && format != null) {
            try {
                Date d = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(dmyDate);
                formated = new SimpleDateFormat(format, Locale.getDefault()).format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return formated;
    }

    /**
     * Pads day and month to two digits, so day 5 and month 0 give "05/01/" then the year.
     */
    public static String dateToString(int year, int month, int day) {
        return String.format("%02d", day) + "/" + String.format("%02d", (month + 1)) + "/" + year;
    }
}
