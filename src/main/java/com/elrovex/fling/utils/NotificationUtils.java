/*
 * Posts the notification for new public flings; a tap starts MainActivity with the boolean extra
 * "notification_public_fling" set to true. Because the id is fixed, a later call replaces the
 * notification already shown.
 */
package com.elrovex.fling.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.elrovex.fling.R;

/**
 * The notification of newly received public flings; it opens the inbox on its public tab.
 */
public class NotificationUtils {

    private static final int FLINGS_NOTIFICATION_ID = 1;

    public static void showNotification(String text, Context context) {
        Intent intent = new Intent();
        // The activity is named by a string, so renaming or moving MainActivity is not caught by
        // the compiler and the tap would then fail to resolve.
        intent.setClassName(context, "com.elrovex.fling.activities.MainActivity");
        intent.putExtra("notification_public_fling", true);
        // CLEAR_TOP brings a running MainActivity to the front and finishes the activities above
        // it; NEW_TASK lets the start happen from outside an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, FLINGS_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(text)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(contentIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(FLINGS_NOTIFICATION_ID, builder.build());
    }
}
