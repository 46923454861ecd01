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
	public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
		activity.settingsLayout.setVisibility(View.VISIBLE);
		com.nineoldandroids.view.ViewPropertyAnimator.animate(activity.actionBarBackButton).setDuration(250L).alpha(0.0F).setListener(new SettingsActivity$8$1(this)).start();
	}

	@Override
	public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
		activity.layoutChangePassword.setVisibility(View.GONE);
		ScreenUtils.hideKeyboard(activity.currentPasswordEditText, activity);
	}
}
