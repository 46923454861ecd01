package com.elrovex.fling.activities;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable part of a text that hands the tap to its LinkClickListener.
 */
public class LinkSpan extends ClickableSpan {

    private final LinkClickListener listener;

    public LinkSpan(LinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onTermsClicked();
    }
}
