package com.elrovex.fling.fragments;

import android.support.v4.app.DialogFragment;

/**
 * Implemented by the activity hosting a dialog that reports back when it is closed.
 */
public interface DialogDismissListener {

    void onDialogDismissed(DialogFragment dialog);
}
