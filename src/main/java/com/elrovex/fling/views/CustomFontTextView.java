package com.elrovex.fling.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.FontManager;

/**
 * TextView of the fling layouts. A font is applied only when the fontName attribute is present;
 * the layouts that create it in code set their typeface through FontUtils.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonWithFont);
        String fontName = ta.getString(R.styleable.ButtonWithFont_fontName);
        if (fontName != null) {
            setTypeface(FontManager.getFont(fontName, getContext()));
        }
        ta.recycle();
    }
}
