package com.elrovex.fling.activities;

import android.text.Editable;
import android.text.TextUtils;

import com.elrovex.fling.views.FloatLabelLayout;
import com.elrovex.fling.views.FloatLabelTextWatcher;

class SettingsActivity$5 extends FloatLabelTextWatcher {
	final SettingsActivity activity;

	SettingsActivity$5(SettingsActivity activity, FloatLabelLayout floatLabelLayout) {
		super(floatLabelLayout);
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// Must be set before doPasswordsMatch, which reads hasNewPassword; swapping these lines
		// would leave passwordsMatch one edit behind.
		activity.hasNewPassword = !TextUtils.isEmpty(s);
		activity.passwordsMatch = activity.doPasswordsMatch();
		activity.changePasswordButton.setEnabled(activity.canSubmitPassword());
	}
}
