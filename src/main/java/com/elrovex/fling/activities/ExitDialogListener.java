package com.elrovex.fling.activities;

/**
 * Implemented by send screens that ask before discarding what was recorded.
 */
public interface ExitDialogListener {

    void showExitDialog();
}
