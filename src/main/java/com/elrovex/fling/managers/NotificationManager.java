package com.elrovex.fling.managers;

import com.tumblr.remember.Remember;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBNotificationModel;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.network.api.FlingApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;

import rx.Observable;

/**
 * Paging state is kept in static fields. The next-page link is persisted in Remember, and the
 * "EOF" string marks that no pages remain.
 */
public class NotificationManager {

    /**
     * Stored instead of null, because a null link means the first page has not been fetched yet.
     */
    private static final String EOF = "EOF";
    private static String nextHref = null;
    private static Date lastShownNotificationDateTime;
    private static Date lastNotificationFetchDateTime;

    public static void init() {
        // Only the cursor is reset; the persisted next-page link is kept.
        lastShownNotificationDateTime = null;
    }

    /**
     * Gets the next page of notifications from local database. If fewer than
     * a page are available locally, fetches more from server first.
     * @return List of API notifications
     */
    public static Observable<List<DBNotificationModel>> getNextPageNotifications() {

        // defer() delays the database and network work until subscription, and repeats it for each
        // subscriber.
        return Observable.defer(() -> {
            List<DBNotificationModel> notifications = null;

            // Used for querying notifications from database. Created date of
            // one notification
            if (lastShownNotificationDateTime == null) {
                // On the first call, the page holds everything older than now.
                lastShownNotificationDateTime = new Date();
            }

            // Used for paginating to next page. Link for next page
            nextHref = Remember.getString("NOTIFICATIONS_NEXT_REF", null);

            // Fetch notifications older than the last shown date
            notifications = FlingApp.getDbHelper().getNotificationDao()
                    .queryNotifications(lastShownNotificationDateTime);

            // If local notifications are not enough, get from server
            // unless the end was reached
            if (notifications.size() < 20) {
                if (nextHref == null || !nextHref.equals(EOF)) {
                    try {
                        getNotificationsFromServer();
                    } catch (RetrofitError e) {
                        e.printStackTrace();
                    }
                    notifications = FlingApp.getDbHelper()
                            .getNotificationDao()
                            .queryNotifications(lastShownNotificationDateTime);
                }
            }

            // Cache last created date; an empty page keeps the previous one
            if (!notifications.isEmpty()) {
                lastShownNotificationDateTime = notifications.get(notifications.size() - 1).getUpdatedAt();
            }

            return Observable.just(notifications);
        }).map(notifications -> fixNotifications(notifications));
    }


    /**
     * Gets new notifications from server and stores them locally.
     * @return List of API notification
     */
    public static Observable<List<DBNotificationModel>> getNewNotifications() {

        return Observable.defer(() -> {
            // A stored 0 becomes the epoch, so the first fetch asks for everything.
            lastNotificationFetchDateTime = new Date(Remember.getLong("LAST_NOTIFICATION_FETCH", 0));
            UniversalFlingApiModel universalFlingApiModel = FlingApi.getNotificationsSince(lastNotificationFetchDateTime);

            // The server's fetch time is kept, not the device clock.
            lastNotificationFetchDateTime = universalFlingApiModel.getMeta().getLastNotificationsFetchAt();
            Remember.putLong("LAST_NOTIFICATION_FETCH", lastNotificationFetchDateTime.getTime());

            FlingApp.getDbHelper().getNotificationDao().createOrUpdateList(universalFlingApiModel.getNotifications());
            ArrayList<DBNotificationModel> newNotifications = universalFlingApiModel.getNotifications();

            return Observable.just(newNotifications);
        }).map(newNotifications -> fixNotifications(newNotifications));
    }

    public static void markNotificationsAsRead(List<DBNotificationModel> notifications) {
        Date markDate = new Date();
        for (DBNotificationModel dbNotificationModel : notifications)
            dbNotificationModel.setReadAt(markDate);

        FlingApp.getDbHelper().getNotificationDao().createOrUpdateList(notifications);
    }

    /**
     * Correct medias for each notification
     * @param newNotifications List of API notification
     */
    static List<DBNotificationModel> fixNotifications(List<DBNotificationModel> newNotifications) {
        List<DBNotificationModel> periodList = new ArrayList<>();

        for (DBNotificationModel notificationModel : newNotifications) {
            // A payload without a fling is treated as a reaction.
            final boolean isReaction = notificationModel.getPayload().getFling() == null;
            if (!isReaction)
                notificationModel.getPayload().getFling().fixMediaLink();
            // The reaction's link is fixed only when the notification reports the reaction as
            // seen.
            if (notificationModel.isReactionSeen())
                notificationModel.getPayload().getReaction().fixMediaLink();
            periodList.add(notificationModel);
        }

        return periodList;
    }

    /**
     * Gets notifications from server and stores them locally.
     * @return List of API notifications, or null when no more pages exist
     */
    private static List<DBNotificationModel> getNotificationsFromServer()
            throws RetrofitError {
        // Stays null when the stored link is "EOF", because no request is made.
        ArrayList<DBNotificationModel> list = null;

        // Get list for first time or if we do not have link for next
        if (nextHref == null) {
            UniversalFlingApiModel universalFlingApiModel = FlingApi.getNotifications();
            lastNotificationFetchDateTime = universalFlingApiModel.getMeta().getLastNotificationsFetchAt();
            nextHref = universalFlingApiModel.getMeta().getNextHref();

            if (nextHref == null) {
                // A missing next link becomes "EOF", which stops later server fetches.
                nextHref = EOF;
            }

            Remember.putString("NOTIFICATIONS_NEXT_REF", nextHref);
            // Only the first page updates the last-fetch time; paginated pages leave it alone.
            Remember.putLong("LAST_NOTIFICATION_FETCH", lastNotificationFetchDateTime.getTime());

            FlingApp.getDbHelper().getNotificationDao().createOrUpdateList(universalFlingApiModel.getNotifications());

            list = universalFlingApiModel.getNotifications();

        } else if (!nextHref.equals(EOF)) {
            // Make a request to next link for notifications
            UniversalFlingApiModel universalFlingApiModel = FlingApi.paginateSync(nextHref);

            nextHref = universalFlingApiModel.getMeta().getNextHref();

            if (nextHref == null) {
                nextHref = EOF;
            }

            Remember.putString("NOTIFICATIONS_NEXT_REF", nextHref);

            FlingApp.getDbHelper().getNotificationDao().createOrUpdateList(universalFlingApiModel.getNotifications());
            list = universalFlingApiModel.getNotifications();

        }

        return list;
    }

    /**
     * Merge two lists of API notifications
     * @param listTop earlier notifications
     * @param listBottom list to merge into
     */
    public static void mergeNotifications(List<DBNotificationModel> listTop, List<DBNotificationModel> listBottom) {

        // Put id of notification as key and its index as value, to find
        // notifications that are already present
        HashMap<Long, Integer> idMap = new HashMap<>();
        // Only listBottom's ids are indexed. Duplicates within listTop are therefore all appended.
        for (int i = 0; i < listBottom.size(); i++) {
            idMap.put(listBottom.get(i).getId(), i);
        }

        // Iterate top (earlier) notifications and add any
        // notifications which we did not index already
        for (DBNotificationModel model : listTop) {
            if (!idMap.containsKey(model.getId())) {
                // New items go to the end of listBottom, after its existing items.
                listBottom.add(model);
            }
        }
    }
}
