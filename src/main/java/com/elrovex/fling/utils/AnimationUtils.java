/*
 * Provides small view-animation helpers: a spin around a view's centre that repeats until
 * cancelled, a quick fade-in then fade-out flash that leaves the view invisible, and a quadratic
 * ease-in curve. getInstance lazily creates one shared object, but the constructor is public, so
 * other instances can still be made. No method reads instance state, so every instance behaves the
 * same.
 */
package com.elrovex.fling.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.elrovex.fling.utils.helpers.AnimEndListener;

public class AnimationUtils {

	private static AnimationUtils instance;

	public static final String ALPHA = "alpha";
	public static final String SCALE_X = "scaleX";
	public static final String SCALE_Y = "scaleY";

	public AnimationUtils() {

	}

	public static AnimationUtils getInstance() {
		if(instance == null) {
			instance = new AnimationUtils();
		}

		return instance;
	}

	public Animation getRotateAnimation() {
		return getRotateAnimation(true);
	}

	/**
	 * Forward turns from 0 to 360 degrees and backward from 360 to 0. Either way one full turn
	 * takes 1000 ms at constant speed, and the animation repeats until it is cancelled.
	 */
	public Animation getRotateAnimation(boolean forward) {
		float from = 0;
		float to = 360;
		if(!forward) {
			from = 360;
			to = 0;
		}
		RotateAnimation rotate = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(1000);
		rotate.setInterpolator(new LinearInterpolator());

		return rotate;
	}

	/**
	 * Alpha is zeroed before the view is made visible, so it never appears at full opacity first.
	 * The set fades in over 250 ms, holds for 400 ms and fades out over 250 ms, about 900 ms in
	 * all, and then the end listener marks the view invisible.
	 */
	public void showViewForAFewSeconds(final View holder) {
		holder.setAlpha(0f);
		holder.setVisibility(View.VISIBLE);

		ObjectAnimator showView = ObjectAnimator.ofFloat(holder, ALPHA, 1f);
		showView.setDuration(250);

		ObjectAnimator hideView = ObjectAnimator.ofFloat(holder, ALPHA, 0f);
		hideView.setDuration(250);
		hideView.setStartDelay(400);

		AnimatorSet set = new AnimatorSet();
		set.playSequentially(showView, hideView);

		set.addListener(new AnimEndListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				holder.setVisibility(View.INVISIBLE);
			}
		});

		set.start();
	}


	/**
	 * Example: currentTime 5, duration 10, startValue 0 and delta 100 give progress 0.5 and a
	 * result of 25. Progress is not clamped, so times past duration keep growing past startValue
	 * plus delta.
	 */
	public float easeInQuadratic(float currentTime, float startValue, float delta, float duration){
		float progress = currentTime / duration;
		return delta * progress * progress + startValue;
	}
}
