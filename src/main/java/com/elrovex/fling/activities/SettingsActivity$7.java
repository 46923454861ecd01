package com.elrovex.fling.activities;

import android.view.View;

import com.elrovex.fling.utils.AnimatorEndListener;

/**
 * Listener for the slide into the password panel. The panel is made visible here so it can be seen
 * moving in, and settingsLayout is hidden separately in b.
 */
class SettingsActivity$7 extends AnimatorEndListener {
	final SettingsActivity activity;

	SettingsActivity$7(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.f.a.a_2 animation) {
		activity.layoutChangePassword.setVisibility(View.VISIBLE);
		com.f.c.c.a(activity.actionBarBackButton).a(250L).f(0.0F).a(new SettingsActivity$7$1(this)).a();
	}

	@Override
	public void b(com.f.a.a_2 animation) {
		activity.settingsLayout.setVisibility(View.GONE);
	}
}
