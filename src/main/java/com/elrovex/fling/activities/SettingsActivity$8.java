package com.elrovex.fling.activities;

import android.view.View;

import com.elrovex.fling.utils.AnimatorEndListener;
import com.elrovex.fling.utils.ScreenUtils;

/**
 * Listener for sliding the password panel away. It makes the settings visible again, then hides
 * the panel and closes the keyboard opened from the password field.
 */
class SettingsActivity$8 extends AnimatorEndListener {
	final SettingsActivity activity;

	SettingsActivity$8(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.f.a.a_2 animation) {
		activity.settingsLayout.setVisibility(View.VISIBLE);
		com.f.c.c.a(activity.actionBarBackButton).a(250L).f(0.0F).a(new SettingsActivity$8$1(this)).a();
	}

	@Override
	public void b(com.f.a.a_2 animation) {
		activity.layoutChangePassword.setVisibility(View.GONE);
		ScreenUtils.hideKeyboard(activity.currentPasswordEditText, activity);
	}
}
