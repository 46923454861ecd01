/*
 * EditText that sets its typeface at construction. Every constructor ends in init, which takes
 * fontName from the shared ButtonWithFont styleable or falls back to
 * TextViewWithFont.DEFAULT_FONT, then adds text-smoothing paint flags. setFont can swap the font
 * later.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.FontManager;

/**
 * EditText with custom font: the fontName attribute, or TextViewWithFont.DEFAULT_FONT without it
 */
public class EditTextWithFont extends EditText {

    public EditTextWithFont(Context context) {
        super(context);
        // Fields built in code pass null, so init skips the attribute lookup and uses the default
        // font.
        init(null);
    }

    public EditTextWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EditTextWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(21)
    public EditTextWithFont(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // TargetApi only silences the lint check; this constructor still needs API 21 or later at
        // run time.
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        String fontName = null;
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonWithFont);
            fontName = ta.getString(R.styleable.ButtonWithFont_fontName);
            ta.recycle();
        }
        setFont(fontName != null ? fontName : TextViewWithFont.DEFAULT_FONT);

        // OR-ing keeps any paint flags already set while adding subpixel positioning and
        // anti-aliasing.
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
