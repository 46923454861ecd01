package com.elrovex.fling.activities;

import android.text.Editable;

import com.elrovex.fling.views.FloatLabelLayout;
import com.elrovex.fling.views.FloatLabelTextWatcher;

/**
 * Watches the repeat field. Only the match flag depends on it, so hasNewPassword is left as is.
 */
class SettingsActivity$6 extends FloatLabelTextWatcher {
	final SettingsActivity activity;

	SettingsActivity$6(SettingsActivity activity, FloatLabelLayout floatLabelLayout) {
		super(floatLabelLayout);
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		activity.passwordsMatch = activity.doPasswordsMatch();
		activity.changePasswordButton.setEnabled(activity.canSubmitPassword());
	}
}
