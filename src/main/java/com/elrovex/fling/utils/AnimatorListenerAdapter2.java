package com.elrovex.fling.utils;

import android.animation.AnimatorListenerAdapter;

/**
 * The platform's empty animator listener, for view property animations that override only some
 * callbacks.
 */
public class AnimatorListenerAdapter2 extends AnimatorListenerAdapter {
}
