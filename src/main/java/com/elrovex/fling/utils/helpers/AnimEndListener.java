package com.elrovex.fling.utils.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener for code that only reacts to the end of an animation.
 */
public abstract class AnimEndListener extends AnimatorListenerAdapter {

    @Override
    public abstract void onAnimationEnd(Animator animation);
}
