/*
 * Adds a long-press callback to the notification row click listener.
 */
package com.elrovex.fling.features.notifications;

public interface OnNotificationSingleOrLongClickListener extends OnNotificationClickListener{
    void onLongClick(NotificationViewHolder holder, int position);
}
