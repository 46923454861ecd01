package com.elrovex.fling.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrovex.fling.R;
import com.elrovex.fling.events.ExitDialogEvent;

import de.halfbit.tinybus.TinyBus;

/**
 * Asks whether the fling being prepared should be discarded. The answer goes out as an
 * ExitDialogEvent on the application's bus; the send screen dismisses the dialog when it gets it.
 */
public class ExitConfirmDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.dialog_discard_fling_msg))
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        post(true);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        post(false);
                    }
                })
                .create();
    }

    private void post(boolean confirmed) {
        TinyBus.from(getActivity().getApplicationContext()).post(new ExitDialogEvent(confirmed));
    }
}
