package com.elrovex.fling.utils;

/**
 * An animator listener whose callbacks do nothing, so a caller overrides only the one it needs
 * (mostly the start).
 */
public class SimpleAnimationListener extends AnimatorEndListener {
}
