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
	public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
		owner.activity.actionBarBackButton.setText(owner.activity.getString(R.string.change_password_action_bar_title));
		// The button's animator keeps its last listener, this one: without clearing it, the fade-in
		// would end here again, and again.
		com.nineoldandroids.view.ViewPropertyAnimator.animate(owner.activity.actionBarBackButton).setDuration(250L).alpha(1.0F).setListener(null).start();
	}
}
