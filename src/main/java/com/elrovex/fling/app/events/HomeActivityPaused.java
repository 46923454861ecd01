package com.elrovex.fling.app.events;

/**
 * Marks the app as being paused(not focused).
 */
public class HomeActivityPaused {

}
