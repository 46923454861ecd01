/*
 * Turns push messages into system notifications. Each call to with stores the given context and
 * its notification manager in static fields and lazily builds the instance and the type map, so it
 * must run before notify, cancel or cancelAll. notify resolves the message type, then either binds
 * the app's service for XMPP messages or posts a notification that opens HomeActivity.
 */
package com.elrovex.fling.utils.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.GcmObject;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.FlingLogger;

import java.util.HashMap;

public class NotificationHelper {

    public static final Integer TYPE_NEW_FLINGS = 1;
    public static final Integer TYPE_NEW_FOLLOWER = 2;
    public static final Integer TYPE_REFLING = 3;
    public static final Integer TYPE_NEW_REACTION = 4;
    public static final Integer TYPE_XMPP = 5;
    private static final Integer TYPE_UNKNOWN = 99;
    private static final String TAG = "NotificationHelper";
    private static Context mContext;
    private static NotificationManager mNotificationManager;
    private static NotificationHelper INSTANCE;
    /**
     * Maps a message's type string to a notification id; createTypes fills it on first use from
     * either with or getPushNotificationType.
     */
    private static HashMap<String, Integer> types;

    private static void createTypes() {
        types = new HashMap<>();
        types.put("new_fling_recieved", TYPE_NEW_FLINGS);
        types.put("follower", TYPE_NEW_FOLLOWER);
        types.put("refling", TYPE_REFLING);
        types.put("reaction", TYPE_NEW_REACTION);
        types.put("xmpp", TYPE_XMPP);
    }

    public static NotificationHelper with(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NotificationHelper();
        }

        if (types == null) {
            createTypes();
        }

        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        return INSTANCE;
    }

    public void notify(@NonNull GcmObject gcmObject) {
        Integer pushNotificationType = NotificationHelper.getPushNotificationType(gcmObject);
        if (pushNotificationType != null) {
            // An XMPP message while logged in binds the service instead of showing anything; when
            // logged out it falls through and is posted like any other type.
            if (pushNotificationType.equals(TYPE_XMPP) && FlingApi.isLoggedIn()) {
                FlingApp.doBindService();
            } else {
                // The type doubles as the notification id, so a new message of the same type
                // replaces the one already shown.
                mNotificationManager.notify(pushNotificationType, getNotification(gcmObject));
            }
        } else {
            FlingLogger.e("Unknown GCM message: " + new Gson().toJson(gcmObject));
        }
    }

    public void cancel(int id) {
        mNotificationManager.cancel(id);
    }

    public void cancelAll() {
        mNotificationManager.cancelAll();
    }

    @Nullable
    public static Integer getPushNotificationType(@NonNull GcmObject gcmObject) {
        if (types == null) {
            createTypes();
        }
        // A known type string maps through the table and an unknown one gives 99; with no type
        // string, a present jid means XMPP (5). For example "follower" gives 2 and "foo" gives 99.
        return gcmObject.getType() != null ? (types.get(gcmObject.getType()) != null ? types.get(gcmObject.getType()) : TYPE_UNKNOWN) :
                (gcmObject.getJid() != null ? TYPE_XMPP : TYPE_UNKNOWN);
    }

    @NonNull
    private Notification getNotification(@NonNull GcmObject gcmObject) {
        Intent notificationIntent = new Intent(mContext, HomeActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The type is also the request code, giving each type its own PendingIntent; FLAG_ONE_SHOT
        // lets it fire once.
        PendingIntent intent = PendingIntent.getActivity(mContext, getPushNotificationType(gcmObject),
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Notification notification = getBaseNotification()
                .setContentIntent(intent)
                .setContentText(gcmObject.getAlert()).build();

        return notification;
    }

    /**
     * Lights blink 200 ms on and 1000 ms off; the vibration waits 300 ms, vibrates 400 ms, then
     * pauses 300 ms. Tapping dismisses the notification.
     */
    private NotificationCompat.Builder getBaseNotification() {
        return new NotificationCompat
                .Builder(mContext)
                .setAutoCancel(true)
                .setContentTitle(mContext.getString(R.string.notification_title))
                .setSmallIcon(R.drawable.notification_icon)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setLights(ContextCompat.getColor(mContext, R.color.red_primary), 200, 1000)
                .setVibrate(new long[]{300, 400, 300});
    }
}
