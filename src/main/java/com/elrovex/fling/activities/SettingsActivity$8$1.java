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
	public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
		owner.activity.actionBarBackButton.setText(owner.activity.getString(R.string.settings_action_bar_title));
		// The button's animator keeps its last listener, this one: without clearing it, the fade-in
		// would end here again, and again.
		com.nineoldandroids.view.ViewPropertyAnimator.animate(owner.activity.actionBarBackButton).setDuration(250L).alpha(1.0F).setListener(null).start();
	}
}
