package com.elrovex.fling.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Birthday texts: the form shows dd/MM/yyyy (the current format), the server takes yyyy-MM-dd,
 * and earlier versions stored the server's format.
 */
public class DateUtils {

    private static final String CURRENT_FORMAT = "dd/MM/yyyy";
    private static final String SERVER_FORMAT = "yyyy-MM-dd";

    public static boolean isCurrentFormat(String date) {
        if (date == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(CURRENT_FORMAT, Locale.US);
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * A server date in the current format; null when it does not parse.
     */
    public static String toCurrentFormat(String date) {
        return com.elrovex.fling.utils.helpers.DateUtils.ymdToFormat(date, CURRENT_FORMAT);
    }

    /**
     * A date in the current format in the server's; null when it does not parse.
     */
    public static String toServerFormat(String date) {
        return com.elrovex.fling.utils.helpers.DateUtils.dmyToFormat(date, SERVER_FORMAT);
    }
}
