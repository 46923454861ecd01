package com.elrovex.fling.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

import com.elrovex.fling.R;

/**
 * EditTextWithFont whose underline turns red while the field is in error state. The error text
 * itself is shown by the screen, next to the field.
 */
public class MaterialEditTextWithFont extends EditTextWithFont {

    public MaterialEditTextWithFont(Context context) {
        super(context);
    }

    public MaterialEditTextWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditTextWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param error true tints the underline red, false gives it back its normal colours
     */
    public void setError(boolean error) {
        ViewCompat.setBackgroundTintList(this, error
                ? ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.red_secondary))
                : null);
    }
}
