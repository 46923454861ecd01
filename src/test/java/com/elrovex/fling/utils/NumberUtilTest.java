/*
 * Checks by example how NumberUtil.convertToStringRepresentation shortens a count: below a
 * thousand it is shown as is, larger counts get a K or M suffix with one decimal, and a trailing
 * .0 is left off.
 */
package com.elrovex.fling.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The dopeboard and follower counters show counts through this rule. */
public class NumberUtilTest {

    @Test
    public void countsAreShortenedByThousandsAndMillions() {
        assertEquals("0", NumberUtil.convertToStringRepresentation(null));
        assertEquals("999", NumberUtil.convertToStringRepresentation(999));
        assertEquals("1.5K", NumberUtil.convertToStringRepresentation(1500));
        assertEquals("2K", NumberUtil.convertToStringRepresentation(2000));
        assertEquals("150K", NumberUtil.convertToStringRepresentation(150000));
        // 999600 is 999.6K, which would round to 1000K, so the expected text moves up to 1M.
        assertEquals("1M", NumberUtil.convertToStringRepresentation(999600));
        assertEquals("2.5M", NumberUtil.convertToStringRepresentation(2500000));
    }
}
