/*
 * Binds the follow button of a follow row on top of the six shared row views, and clears it again
 * on unbind.
 */
package com.elrovex.fling.features.notifications;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;
import com.elrovex.fling.views.MyThreeStateAnimatedButton;

public class NotificationViewHolder$FollowViewHolder$$ViewBinder<T extends NotificationViewHolder.FollowViewHolder> extends NotificationViewHolder$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The shared fields are bound first, so a missing shared id fails before the follow button
        // is looked up.
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.notification_row_following_bt, "field 'followButton'");
        target.followButton = finder.<MyThreeStateAnimatedButton>castView(view, R.id.notification_row_following_bt, "field 'followButton'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.followButton = null;
    }
}
