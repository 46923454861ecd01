/*
 * TextView that sets a typeface from FontManager at construction and through setFont. The code
 * constructor uses the given name as it is. The attribute constructors run init, which reads
 * fontName from the ButtonWithFont styleable and falls back to DEFAULT_FONT. Every constructor
 * adds subpixel and anti-aliasing paint flags, OR-ed onto the existing ones.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.FontManager;

/**
 * TextView with custom font: the fontName attribute, or DEFAULT_FONT without it
 */
public class TextViewWithFont extends TextView {

    /**
     * Also the fallback for ButtonWithFont and EditTextWithFont, so changing it changes all three
     * views.
     */
    public static final String DEFAULT_FONT = "ProximaNovaAlt-Reg.ttf";

    /**
     * Instantiates a new TextViewWithFont (manually)
     *
     * @param context  the context
     * @param fontName the font name
     */
    public TextViewWithFont(Context context, String fontName) {
        super(context);
        // No fallback here: the name goes straight to FontManager.
        setFont(fontName);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(21)
    public TextViewWithFont(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Shares the ButtonWithFont styleable, so the same fontName attribute works on all these
        // views.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonWithFont);
        String fontName = ta.getString(R.styleable.ButtonWithFont_fontName);
        ta.recycle();
        setFont(fontName != null ? fontName : DEFAULT_FONT);

        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Sets font.
     *
     * @param fontName the font file under assets/fonts
     */
    public void setFont(String fontName) {
        setTypeface(FontManager.getFont(fontName, getContext()));
    }
}
