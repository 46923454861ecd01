package com.elrovex.fling.activities;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.AnimatorEndListener;

/**
 * Restores the settings title on the action bar button once the return chain reaches it.
 */
class SettingsActivity$8$1 extends AnimatorEndListener {
	final SettingsActivity$8 owner;

	SettingsActivity$8$1(SettingsActivity$8 owner) {
		this.owner = owner;
	}

	@Override
	public void b(com.f.a.a_2 animation) {
		owner.activity.actionBarBackButton.setText(owner.activity.getString(R.string.settings_action_bar_title));
		com.f.c.c.a(owner.activity.actionBarBackButton).a(250L).f(1.0F).a();
	}
}
