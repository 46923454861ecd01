/*
 * Reads notifications in pages and writes lists of notifications. For each notification it stores
 * the related users, media, reactions and flings before the notification row. The type string
 * chooses which payload fields are stored. Single writes catch SQLException and return null.
 */
package com.elrovex.fling.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.DatabaseHelper;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBNotificationModel;
import com.elrovex.fling.data.models.DBReaction;
import com.elrovex.fling.data.models.DBUser;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class NotificationsDao extends BaseDaoImpl<DBNotificationModel, Integer> {
    public NotificationsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DBNotificationModel.class);
    }

    /**
     * Returns up to 20 notifications updated strictly before the given date, newest first; pass
     * the updated_at of the oldest one shown to get the next page. It returns null, not an empty
     * list, when the query fails.
     */
    public List<DBNotificationModel> queryNotifications(Date LastShownDateTime) {
        List<DBNotificationModel> out;
        try {
            QueryBuilder<DBNotificationModel, Integer> queryBuilder = queryBuilder();
            PreparedQuery<DBNotificationModel> preparedQuery;
            preparedQuery = queryBuilder.limit(20L).orderBy("updated_at", false).where()
                    .lt("updated_at", LastShownDateTime)
                    .prepare();
            out = query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            out = null;
        }
        return out;
    }

    public void createOrUpdateList(List<DBNotificationModel> listeNotifications) {
        DatabaseHelper dbHelper = FlingApp.getDbHelper();
        for (DBNotificationModel userNotification : listeNotifications) {
            DBUser userAffected = null;
            // The type picks which payload user is affected and whether the payload's fling is
            // stored. For any type not listed, userAffected is still null when it reaches the user
            // DAO below.
            switch (userNotification.getType()) {
                case "FollowerNotification":
                    userAffected = userNotification.getPayload().getFollower();
                    break;

                case "ReflungNotification":
                    userAffected = userNotification.getPayload().getReflinger();
                    createDatabaseBoilerplate(dbHelper, userNotification);
                    break;

                case "ReactionReceivedNotification":
                    userAffected = userNotification.getPayload().getUser();
                    createDatabaseBoilerplate(dbHelper, userNotification);
                    break;

                case "ReactionSeenNotification":
                    userAffected = userNotification.getPayload().getUser();
                    DBReaction reactionSeen = userNotification.getPayload().getReaction();

                    // The reaction's media is written before the reaction that refers to it.
                    dbHelper.getMediaDao().createOrUpdate(reactionSeen.getMedia());
                    dbHelper.getReactionDao().createOrUpdate(reactionSeen);

                    createDatabaseBoilerplate(dbHelper, userNotification);
                    break;

                default:
                    break;
            }
            // Related rows go first, then the payload, then the notification that points at the
            // payload.
            dbHelper.getUserDao().createOrUpdate(userAffected);
            dbHelper.getUniversalNotificationPayloadDao().createOrUpdate(userNotification.getPayload());
            dbHelper.getNotificationDao().createOrUpdate(userNotification);
        }
    }

    private void createDatabaseBoilerplate(DatabaseHelper dbHelper, DBNotificationModel userNotification) {
        // Store the notification's fling, with its media and sender, in the notifications feed
        DBFling fling = userNotification.getPayload().getFling();
        // The media and sender are written before the fling, so the rows it refers to exist.
        // FlingDao.createOrUpdate uses the feed number 4 to decide whether the write counts as
        // created or as updated in that feed.
        fling.addFeed(DBFling.TYPE_NOTIFICATIONS_FEED);

        dbHelper.getMediaDao().createOrUpdate(fling.getMedia());
        dbHelper.getUserDao().createOrUpdate(fling.getSender());
        dbHelper.getFlingDao().createOrUpdate(fling, 4);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(DBNotificationModel data) {
        CreateOrUpdateStatus out;
        try {
            out = super.createOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
            out = null;
        }
        return out;
    }
}
