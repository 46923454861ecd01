/*
 * Gives buttons inflated from layouts a typeface from FontManager. Both constructors run init
 * after super. init reads fontName from the ButtonWithFont styleable, falls back to
 * TextViewWithFont.DEFAULT_FONT when the attribute is absent, and adds text-smoothing paint flags.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.FontManager;

/**
 * Button with custom font: the fontName attribute, or TextViewWithFont.DEFAULT_FONT without it
 */
public class ButtonWithFont extends Button {

    public ButtonWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ButtonWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonWithFont);
        String fontName = ta.getString(R.styleable.ButtonWithFont_fontName);
        // The TypedArray is recycled as soon as its one string has been read, before the font
        // lookup.
        ta.recycle();
        setTypeface(FontManager.getFont(fontName != null ? fontName : TextViewWithFont.DEFAULT_FONT, getContext()));

        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }
}
