/*
 * Connects a NotificationViewHolder to the views of its row layout, and disconnects it again. bind
 * looks up each required view under source by its id, casts it to the type of the matching field
 * and stores it in target. unbind sets the same six fields back to null. The subclass binders call
 * this bind and unbind first, then handle their own extra field.
 */
package com.elrovex.fling.features.notifications;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elrovex.fling.R;
import com.elrovex.fling.views.TextViewWithFont;

public class NotificationViewHolder$$ViewBinder<T extends NotificationViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description if the id is absent from the
        // layout, so every row layout this holder serves needs all six ids.
        view = finder.findRequiredView(source, R.id.row_notification_message, "field 'notificationMessage'");
        target.notificationMessage = finder.castView(view, R.id.row_notification_message, "field 'notificationMessage'");
        view = finder.findRequiredView(source, R.id.notification_row_container_rl, "field 'notificationRowContainer'");
        target.notificationRowContainer = finder.castView(view, R.id.notification_row_container_rl, "field 'notificationRowContainer'");
        view = finder.findRequiredView(source, R.id.notification_unseen_view, "field 'notificationUnseenView'");
        // No cast is needed here because the field is declared as a plain View.
        target.notificationUnseenView = view;
        view = finder.findRequiredView(source, R.id.notification_time_ago_tv, "field 'notificationTimeAgo'");
        target.notificationTimeAgo = finder.castView(view, R.id.notification_time_ago_tv, "field 'notificationTimeAgo'");
        view = finder.findRequiredView(source, R.id.notification_icon_type_iv, "field 'notificationIconType'");
        target.notificationIconType = finder.castView(view, R.id.notification_icon_type_iv, "field 'notificationIconType'");
        view = finder.findRequiredView(source, R.id.notifications_hold_to_view, "field 'holdToView'");
        target.holdToView = finder.castView(view, R.id.notifications_hold_to_view, "field 'holdToView'");
    }

    @Override public void unbind(T target) {
        target.notificationMessage = null;
        target.notificationRowContainer = null;
        target.notificationUnseenView = null;
        target.notificationTimeAgo = null;
        target.notificationIconType = null;
        target.holdToView = null;
    }
}
