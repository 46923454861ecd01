package com.elrovex.fling.views;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Shows the floating label of a FloatLabelLayout while its field holds text and hides it when the
 * field is emptied.
 */
public class FloatLabelTextWatcher implements TextWatcher {

    private final FloatLabelLayout layout;

    public FloatLabelTextWatcher(FloatLabelLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            if (layout.isLabelVisible()) {
                layout.hideLabel();
            }
        } else if (!layout.isLabelVisible()) {
            layout.showLabel();
        }
    }
}
