package com.elrovex.fling.activities;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.AnimatorEndListener;

/**
 * Runs at the end of the title chain started in SettingsActivity$7 and sets the change-password
 * title on the action bar button.
 */
class SettingsActivity$7$1 extends AnimatorEndListener {
	final SettingsActivity$7 owner;

	SettingsActivity$7$1(SettingsActivity$7 owner) {
		this.owner = owner;
	}

	@Override
	public void b(com.f.a.a_2 animation) {
		owner.activity.actionBarBackButton.setText(owner.activity.getString(R.string.change_password_action_bar_title));
		com.f.c.c.a(owner.activity.actionBarBackButton).a(250L).f(1.0F).a();
	}
}
