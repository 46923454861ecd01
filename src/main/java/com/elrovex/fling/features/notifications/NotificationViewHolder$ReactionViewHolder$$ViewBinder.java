/*
 * Binds the circular picture of a reaction row after the six shared row views, and clears it again
 * on unbind.
 */
package com.elrovex.fling.features.notifications;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;
import com.elrovex.fling.views.MyCircleImageView;

public class NotificationViewHolder$ReactionViewHolder$$ViewBinder<T extends NotificationViewHolder.ReactionViewHolder> extends NotificationViewHolder$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The parent binder runs first, so the shared views are in place before picture is looked
        // up by its id.
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.notification_row_picture_iv, "field 'picture'");
        target.picture = finder.<MyCircleImageView>castView(view, R.id.notification_row_picture_iv, "field 'picture'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.picture = null;
    }
}
