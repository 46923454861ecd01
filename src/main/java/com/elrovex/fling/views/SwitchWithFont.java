/*
 * SwitchCompat that applies a typeface looked up by name through FontManager. The name comes
 * either from the manual constructor or from the first attribute of the ButtonWithFont styleable
 * when the view is inflated from XML.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.FontManager;

/**
 * Switch with custom font
 */
public class SwitchWithFont extends SwitchCompat {

    /**
     * Instantiates a new SwitchWithFont (manually)
     *
     * @param context  the context
     * @param fontName the font name
     */
    public SwitchWithFont(Context context, String fontName) {
        super(context);

        setFont(fontName);
    }

    public SwitchWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public SwitchWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    /**
     * The first styleable attribute gives null when absent, leaving the default typeface; the
     * TypedArray is recycled after reading.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonWithFont);
            String fontName = ta.getString(0);
            if (fontName != null) {
                setFont(fontName);
            }
            ta.recycle();
        }

        // Subpixel and anti-alias flags are added only on the XML constructors; the manual
        // constructor skips init.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Sets font.
     *
     * @param fontName the font name
     */
    private void setFont(String fontName) {
        Typeface font = FontManager.getFont(fontName, getContext());
        setTypeface(font);
    }
}
