package com.elrovex.fling.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {

    /**
     * Fonts by index: 0 the regular text, 1 the stronger one for a selected label, 2 the caption
     * font.
     */
    private static final String[] FONTS = {
            "ProximaNovaAlt-Light.ttf",
            "ProximaNovaAlt-Reg.ttf",
            "AlternateGotNo1D.ttf"
    };

    public static Typeface getTypeface(Context context, int font) {
        return FontManager.getFont(FONTS[font], context);
    }
}
