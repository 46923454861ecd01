package com.elrovex.fling.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elrovex.fling.R;

/**
 * Tells that the password recovery e-mail was sent. Its OK button hands the dialog back to the
 * hosting activity, a DialogDismissListener, which closes it.
 */
public class RecoverSentDialog extends DialogFragment {

    public static RecoverSentDialog newInstance() {
        return new RecoverSentDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.recover_password_success))
                .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DialogDismissListener) getActivity()).onDialogDismissed(RecoverSentDialog.this);
                    }
                })
                .create();
    }
}
