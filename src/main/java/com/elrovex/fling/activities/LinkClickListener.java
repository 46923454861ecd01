package com.elrovex.fling.activities;

/**
 * Told when the linked phrase of a text (the terms and conditions) is tapped.
 */
public interface LinkClickListener {

    void onTermsClicked();
}
