package com.elrovex.fling.features.misc;

import android.app.Activity;

/**
 * Implemented by the screen hosting a fling view; the view reports each user action through these
 * calls.
 */
public interface FlingDisplayerCallback {

    Activity getActivity();

    boolean isDisplaying(); //Method that returns whether the fling is displayed on screen.

    boolean onTap();

    void onReflingClick();

    void onFollowClick();

    void onProfileClick();

    void onChatClick();

    void onReportClick();

    void onBlockClick();

    void onMenuClick();

    void onReactClick();

    void onUnfollowClick();

    void onHashtagClick(String hashtag);
}
