package com.elrovex.fling.activities;

import android.content.DialogInterface;

/**
 * The No button of the sign-out dialog: it just closes the dialog.
 */
class SettingsActivity$2 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsActivity$2(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
