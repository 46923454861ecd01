/*
 * Gives a ToggleButton a font from FontManager and smoother text. Every constructor runs init,
 * which reads fontName from the XML attributes when there are any, passes the name (or the
 * default) to setFont, and then adds paint flags. The manual constructor has no attributes, so
 * init sets the default font first and setFont then replaces it.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.FontManager;

/**
 * ToggleButton with custom font: the fontName attribute, or TextViewWithFont.DEFAULT_FONT without
 * it. Subclasses extend init, which every constructor calls.
 */
public class ToggleButtonWithFont extends ToggleButton {

    /**
     * Instantiates a new ToggleButtonWithFont (manually)
     *
     * @param context  the context
     * @param fontName the font name
     */
    public ToggleButtonWithFont(Context context, String fontName) {
        super(context);
        // Passing null skips the attribute read but still sets the paint flags. The default font
        // set here lasts only until the next line.
        init(null);
        setFont(fontName);
    }

    public ToggleButtonWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ToggleButtonWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(21)
    public ToggleButtonWithFont(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    protected void init(AttributeSet attrs) {
        String fontName = null;
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonWithFont);
            fontName = ta.getString(R.styleable.ButtonWithFont_fontName);
            // The TypedArray is recycled after its string has been read, since a recycled array
            // may not be read again.
            ta.recycle();
        }
        setFont(fontName != null ? fontName : TextViewWithFont.DEFAULT_FONT);

        // The flags are OR'd onto the current ones, so flags that are already set stay on.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    private void setFont(String fontName) {
        setTypeface(FontManager.getFont(fontName, getContext()));
    }
}
