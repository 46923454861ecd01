package com.elrovex.fling.activities;

import android.view.View;

import com.elrovex.fling.utils.AnimatorEndListener;

/**
 * Listener for the slide into the password panel. The panel is made visible here so it can be seen
 * moving in, and settingsLayout is hidden separately in onAnimationEnd.
 */
class SettingsActivity$7 extends AnimatorEndListener {
	final SettingsActivity activity;

	SettingsActivity$7(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
		activity.layoutChangePassword.setVisibility(View.VISIBLE);
		com.nineoldandroids.view.ViewPropertyAnimator.animate(activity.actionBarBackButton).setDuration(250L).alpha(0.0F).setListener(new SettingsActivity$7$1(this)).start();
	}

	@Override
	public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
		activity.settingsLayout.setVisibility(View.GONE);
	}
}
