package com.elrovex.fling.utils;

import android.content.Context;
import android.util.AttributeSet;

public class AttributeUtils {

    private static final String LAYOUT_STYLE = "layoutStyle";

    /**
     * Reads the integer layoutStyle attribute of a layout element, whatever its namespace. 0 is
     * the default style, also returned when the attribute is absent.
     */
    public static int getLayoutStyle(Context context, AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (LAYOUT_STYLE.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeIntValue(i, 0);
            }
        }
        return 0;
    }
}
