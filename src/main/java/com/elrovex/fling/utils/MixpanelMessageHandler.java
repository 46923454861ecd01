/*
 * Posts the text of a push message as a notification whose tap starts the app through the package
 * manager's launch intent. The big-text style shows a long message in full when the notification
 * is expanded, and auto-cancel removes it once tapped.
 */
package com.elrovex.fling.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.elrovex.fling.R;

/**
 * Shows the text of a Mixpanel push ("mp_message") as a notification that opens the app.
 */
public class MixpanelMessageHandler {

    /**
     * A fixed id, so each new message replaces the one already shown instead of adding another;
     * NotificationUtils uses 1, so the two notifications never replace each other.
     */
    private static final int MIXPANEL_NOTIFICATION_ID = 3;

    public static void handleMessage(String message, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Reusing the id as request code with FLAG_UPDATE_CURRENT updates the existing
        // PendingIntent for this slot rather than creating a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, MIXPANEL_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(MIXPANEL_NOTIFICATION_ID, builder.build());
    }
}
