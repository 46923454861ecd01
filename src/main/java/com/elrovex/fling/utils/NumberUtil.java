/*
 * Shortens counts for display. Null gives "0", 999 stays "999", 1500 becomes "1.5K", 250000
 * becomes "250K" and 2000000 becomes "2M".
 */
package com.elrovex.fling.utils;

import java.util.Locale;

public class NumberUtil {

    private static final int ONE_MILLION = 1000000;
    private static final int ONE_HUNDRED_THOUSAND = 100000;
    private static final int ONE_THOUSAND = 1000;

    public static String convertToStringRepresentation(Integer value) {

        if (value == null) {
            return "0";
        }

        if (value >= ONE_MILLION) {
            // For example, 2000000 formats as "2.0M", and removing ".0" leaves "2M".
            return (String.format(Locale.US, "%.1f", (value.doubleValue() / ONE_MILLION)) + "M").replace(".0", "");
        }

        if (value >= ONE_THOUSAND) {
            if (value >= ONE_HUNDRED_THOUSAND) {
                // Values from 100000 up are rounded to whole thousands. For example, 999600 / 1000
                // = 999.6, which formats as "1000K" and is then rewritten to "1M".
                return (String.format("%.0f", (value.doubleValue() / ONE_THOUSAND)) + "K").replace(".0", "").replace("1000K", "1M");
            } else {
                // For example, 10000 formats as "10.0K" and becomes "10K", while 1500 stays
                // "1.5K".
                return (String.format(Locale.US, "%.1f", (value.doubleValue() / ONE_THOUSAND)) + "K").replace(".0", "");
            }
        }

        return String.format("%d", value);
    }
}
