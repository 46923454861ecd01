/*
 * Callback for a tap on a notification row element at an adapter position.
 */
package com.elrovex.fling.features.notifications;

public interface OnNotificationClickListener {
    void onClick(NotificationViewHolder holder, int position);

}
