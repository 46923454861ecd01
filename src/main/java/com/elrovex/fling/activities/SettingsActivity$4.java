package com.elrovex.fling.activities;

import android.text.Editable;
import android.text.TextUtils;

import com.elrovex.fling.views.FloatLabelLayout;
import com.elrovex.fling.views.FloatLabelTextWatcher;

/**
 * Watches the current-password field. It feeds only hasCurrentPassword, so the match flag needs no
 * update here.
 */
class SettingsActivity$4 extends FloatLabelTextWatcher {
	final SettingsActivity activity;

	SettingsActivity$4(SettingsActivity activity, FloatLabelLayout floatLabelLayout) {
		super(floatLabelLayout);
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		activity.hasCurrentPassword = !TextUtils.isEmpty(s);
		activity.changePasswordButton.setEnabled(activity.canSubmitPassword());
	}
}
