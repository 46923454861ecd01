/*
 * Counts '#' signs followed by a run of word characters or a run of non-word characters.
 */
package com.elrovex.fling.utils.helpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HashtagDetector {
    private static final String patternStr = "#(\\w+|\\W+)";
    private static final Pattern hashtagPattern = Pattern.compile(patternStr);

    /**
     * Finds how many hashtags are in the message
     */
    public static int numberOfMatches(String message) {
        // "#a #b" gives 2, and a '#' followed by a space also counts once.
        Matcher m = hashtagPattern.matcher(message.toString());
        int matches = 0;
        while (m.find()) {
            matches++;
        }

        return matches;
    }
}
