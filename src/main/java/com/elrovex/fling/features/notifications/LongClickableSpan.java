package com.elrovex.fling.features.notifications;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * ClickableSpan that can also receive long presses.
 */
public abstract class LongClickableSpan extends ClickableSpan {

    /**
     * Called for a long press on the span's text, alongside the usual onClick.
     */
    public abstract void onLongClick(View widget);
}
