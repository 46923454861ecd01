package com.elrovex.fling.adapters;

import android.app.Activity;

import com.elrovex.fling.db.models.FlingDbModel;

/**
 * The public flings list hosting a PublicFlingsAdapter, told what the user does with a row:
 * double tap (reply), hold (view until released), swipe (list interaction locked meanwhile) and a
 * tap on a fling not sent yet (sent again, with progress).
 */
public interface FlingActionListener {

    Activity getHostActivity();

    void openReply(FlingDbModel fling);

    void onFlingViewed(FlingDbModel fling);

    void onFlingRemoved(FlingDbModel fling);

    void setListInteractionEnabled(boolean enabled);

    void postProgressState(boolean showProgress);
}
