/*
 * Opens the app's SQLite database through OrmLite and creates one table for each model class. On
 * any version change it drops and recreates every table but carries the registration row across.
 * onUpgrade first captures that row into restoreUser, using the DAO or else a raw cursor read. It
 * then drops the tables, deletes downloaded files and calls onCreate, which re-inserts the row
 * once its table exists again. Each DAO getter builds its DAO lazily on this helper's connection
 * source and caches it. The static log helpers and clearDatabase reuse those DAOs and the model
 * list.
 */
package com.elrovex.fling.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.dao.CacheRequestDao;
import com.elrovex.fling.data.dao.ChatMessageDao;
import com.elrovex.fling.data.dao.ConversationDao;
import com.elrovex.fling.data.dao.FlingDao;
import com.elrovex.fling.data.dao.MediaDao;
import com.elrovex.fling.data.dao.NotificationsDao;
import com.elrovex.fling.data.dao.ReactionDao;
import com.elrovex.fling.data.dao.RegistrationDataDao;
import com.elrovex.fling.data.dao.UniversalNotificationPayloadDao;
import com.elrovex.fling.data.dao.UserDao;
import com.elrovex.fling.data.models.DBCachedRequest;
import com.elrovex.fling.data.models.DBChatMessage;
import com.elrovex.fling.data.models.DBConversation;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBMedia;
import com.elrovex.fling.data.models.DBNotificationModel;
import com.elrovex.fling.data.models.DBReaction;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.data.models.DBUniversalNotificationPayload;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.data.models.Location;
import com.elrovex.fling.features.misc.flindDownloader.FlingDownloader2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.sql.SQLException;

/**
 * This class is used to upgrade database and initialize models
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // database details
    private static final String DATABASE_NAME = "com.elrovex.fling.db";
    /**
     * Raising this makes onUpgrade run on the next open, which deletes the data in every listed
     * table and all downloaded files, keeping only the registration row.
     */
    private static final int DATABASE_VERSION = 53;

    /**
     * Assigned only in onUpgrade and read in onCreate; on a fresh install it is null, so onCreate
     * inserts nothing.
     */
    private DBRegistrationData restoreUser;

    /**
     * Tables are created, dropped and cleared in this order. A model missing from this list is
     * never created by onCreate, dropped on upgrade or wiped by clearDatabase.
     */
    private static final Class<?>[] MODEL_CLASSES = new Class<?>[] {
            DBFling.class,
            DBUser.class,
            DBMedia.class,
            DBConversation.class,
            DBChatMessage.class,
            DBCachedRequest.class,
            DBRegistrationData.class,
            DBNotificationModel.class,
            DBUniversalNotificationPayload.class,
            DBReaction.class
    };

    // database access objects
    protected FlingDao flingDao = null;
    /**
     * Each DAO field stays null until its getter first runs, and stays null if the DAO constructor
     * throws.
     */
    protected ReactionDao reactionDao = null;
    protected MediaDao mediaDao = null;
    protected UserDao userDao = null;
    protected ConversationDao conversationDao = null;
    protected ChatMessageDao chatMessageDao = null;
    protected CacheRequestDao cachedRequestDao = null;
    protected RegistrationDataDao registrationDataDao = null;
    protected NotificationsDao notificationDao = null;
    protected UniversalNotificationPayloadDao universalNotificationPayloadDao = null;

    public DatabaseHelper(Context context) {
        // The null argument selects SQLite's default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        for (Class MODEL_CLASS : MODEL_CLASSES) {
            // The try sits inside the loop, so a failure creating one table is logged and the
            // remaining tables are still created.
            try {
                TableUtils.createTable(connectionSource, MODEL_CLASS);
                // The saved row is inserted as soon as its own table exists, keeping its old id,
                // because the insert would fail before the table is created.
                if (MODEL_CLASS == DBRegistrationData.class && restoreUser != null) {
                    getRegistrationDataDao().create(restoreUser);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public static void logMediaFromDatabaseMediaByMediaId(String tag, Integer mediaId) {
        Log.d(tag, getLogMediaFromDatabaseMediaByMediaId(mediaId));
    }

    /**
     * For example, an id 5 with no row gives "ByMediaId: no media for 5". An existing row ends in
     * "? true" or "? false", depending on whether its thumbnails are non-null.
     */
    public static String getLogMediaFromDatabaseMediaByMediaId(Integer mediaId) {
        String result;
        DBMedia media = FlingApp.getDbHelper().getMediaDao().queryForId(mediaId);
        if (media == null) {
            result = "ByMediaId: no media for " + mediaId;
        } else {
            result = "ByMediaId: "+ "Media has values for media id " + mediaId + " ? " + (media.getThumbnails() != null);
        }

        return result;
    }

    public static void logMediaFromDatabaseByNotificationId(String tag, Integer mediaId) {
        Log.d(tag, getLogMediaFromDatabaseByNotificationId(mediaId));
    }

    /**
     * The argument is used as a notification id and followed from notification to payload to
     * reaction to media. Any null along that chain reports false, a missing notification or
     * payload reports no payload, and a SQLException message becomes the returned text.
     */
    public static String getLogMediaFromDatabaseByNotificationId(Integer mediaId) {
        String result;
        try {
            DBNotificationModel notification = FlingApp.getDbHelper().getNotificationDao().queryForId(mediaId);
            if (notification != null && notification.getPayload() != null) {
                DBReaction dbReaction = notification.getPayload().getReaction();
                DBMedia media = dbReaction != null ? dbReaction.getMedia() : null;
                result = "ByNotificationId: "+ "Media has values for mediaId " + mediaId + " ? " + (media != null && media.getThumbnails() != null);
            } else {
                result = "ByNotificationId: no payload for " + mediaId;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result = e.getLocalizedMessage();
        }

        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // This read must happen before the tables are dropped below, since afterwards the row is
        // gone.
        restoreUser = getRegistrationDataDao().getCurrentUser();
        if (restoreUser == null) {
            try {
                // The raw cursor read is the fallback when the DAO finds no current user. Any
                // exception is swallowed, so the upgrade still proceeds, just with nothing to
                // restore.
                restoreUser = restoreUserManually(sqLiteDatabase);
            } catch (Exception e) {
            }
        }

        for (Class MODEL_CLASS : MODEL_CLASSES) {
            try {
                // With ignoreErrors set to false, a table that does not exist throws; that is
                // logged and the loop moves on to the next model.
                TableUtils.dropTable(connectionSource, MODEL_CLASS, false);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // delete all downloaded files
        FlingDownloader2.getInstance().deleteAllFiles();

        // This rebuilds every table on the new schema and re-inserts restoreUser if one was
        // captured.
        onCreate(sqLiteDatabase, connectionSource);
    }

    /**
     * Reads the last row of the old registration table by column name, so it does not depend on
     * the current model's schema. Returns null when the table has no rows or no "id" column.
     */
    private DBRegistrationData restoreUserManually(SQLiteDatabase db) {
        DBRegistrationData toRet = new DBRegistrationData();
        // Selecting all columns by name lets the read work against whatever columns the old table
        // actually has.
        Cursor cursor = db.rawQuery("Select * from dbregistrationdata", null);
        // moveToLast is false for an empty table, which leads to the null return.
        boolean hasRow = cursor.moveToLast();

        // Only the "id" column is checked for presence; the remaining columns are read assuming
        // the old table has them.
        if (hasRow && cursor.getColumnIndex("id") != -1) {
            toRet.setId(cursor.getInt(cursor.getColumnIndex("id")));
            toRet.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            toRet.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            toRet.setNumberOfFlings(cursor.getInt(cursor.getColumnIndex("numberOfFlings")));
            toRet.setTotalNewFollowersCount(cursor.getInt(cursor.getColumnIndex("totalNewFollowersCount")));
            toRet.setJid(cursor.getString(cursor.getColumnIndex("jid")));
            toRet.setDob(cursor.getString(cursor.getColumnIndex("dob")));
            toRet.setGender(cursor.getString(cursor.getColumnIndex("gender")));
            toRet.setColor(cursor.getString(cursor.getColumnIndex("color")));

            //set reactions flag
            toRet.setReactionsEnabled(cursor.getInt(cursor.getColumnIndex("reactionsEnabled")) == 1);

            // The location column holds a Java-serialized Location. A null blob is replaced by an
            // empty stream, which makes the ObjectInputStream constructor throw an IOException
            // that is logged, leaving the location unset.
            byte[] location = cursor.getBlob(cursor.getColumnIndex("location"));
            ByteArrayInputStream bis = new ByteArrayInputStream(location != null ? location : new byte[0]);
            ObjectInput in = null;
            Location locationObject = null;
            try {
                in = new ObjectInputStream(bis);
                locationObject = (Location) in.readObject();
            } catch (ClassNotFoundException | IOException e) {
                e.printStackTrace();
            }
            finally {
                // The two streams are closed in separate try blocks so that a failure closing one
                // still lets the other be closed.
                try {
                    bis.close();
                } catch (IOException ignore) {
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ignore) {
                }
            }
            // The location is set only when deserialization produced an object; otherwise the
            // restored user keeps the model's default location.
            if (locationObject != null) {
                toRet.setLocation(locationObject);
            }
            cursor.close();
        } else {
            cursor.close();
            toRet = null;
        }
        return toRet;
    }

    /**
     * The DAO is built once and then cached. If construction throws, the field stays null and the
     * next call retries.
     */
    public FlingDao getFlingDao() {
        if (flingDao == null) {
            try {
                flingDao = new FlingDao(getConnectionSource());
                flingDao.initialize();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return flingDao;
    }

    /**
     * Same lazy build-and-cache pattern as the fling DAO, for reactions.
     */
    public ReactionDao getReactionDao() {
        if (reactionDao == null) {
            try {
                reactionDao = new ReactionDao(getConnectionSource());
                reactionDao.initialize();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return reactionDao;
    }

    /**
     * The static media log helper reaches this getter through FlingApp's shared helper.
     */
    public MediaDao getMediaDao() {
        if (mediaDao == null) {
            try {
                mediaDao = new MediaDao(getConnectionSource());
                mediaDao.initialize();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mediaDao;
    }

    public UserDao getUserDao() {
        if (userDao == null) {
            try {
                userDao = new UserDao(getConnectionSource());
                userDao.initialize();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return userDao;
    }

    /**
     * Same lazy pattern for conversations; a null result means construction failed.
     */
    public ConversationDao getConversationDao() {
        if (conversationDao == null) {
            try {
                conversationDao = new ConversationDao(getConnectionSource());
                conversationDao.initialize();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return conversationDao;
    }

    public ChatMessageDao getChatMessageDao() {
        if (chatMessageDao == null) {
            try {
                chatMessageDao = new ChatMessageDao(getConnectionSource());
                chatMessageDao.initialize();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return chatMessageDao;
    }

    /**
     * Same lazy pattern for cached requests.
     */
    public CacheRequestDao getCachedRequestDao() {
        if (cachedRequestDao == null) {
            try {
                cachedRequestDao = new CacheRequestDao(getConnectionSource());
                cachedRequestDao.initialize();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return cachedRequestDao;
    }

    /**
     * onUpgrade calls this before dropping tables, so the DAO may first be built while the old
     * schema is still in place.
     */
    public RegistrationDataDao getRegistrationDataDao() {
        if (registrationDataDao == null) {
            try {
                registrationDataDao = new RegistrationDataDao(getConnectionSource());
                registrationDataDao.initialize();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return registrationDataDao;
    }

    /**
     * The notification log helper reaches this getter; it stays null while construction keeps
     * failing.
     */
    public NotificationsDao getNotificationDao() {
        if (notificationDao == null) {
            try {
                notificationDao = new NotificationsDao(getConnectionSource());
                notificationDao.initialize();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return notificationDao;
    }

    /**
     * Same lazy pattern for universal notification payloads.
     */
    public UniversalNotificationPayloadDao getUniversalNotificationPayloadDao() {
        if (universalNotificationPayloadDao == null) {
            try {
                universalNotificationPayloadDao = new UniversalNotificationPayloadDao(getConnectionSource());
                universalNotificationPayloadDao.initialize();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return universalNotificationPayloadDao;
    }

    /**
     * Unlike onUpgrade, this keeps no registration row and deletes no files. It returns false at
     * the first SQLException, so later tables in the list are left untouched.
     */
    public boolean clearDatabase() {
        boolean result;
        try {
            result = true;
            for (Class MODEL_CLASS : MODEL_CLASSES) {
                // With ignoreErrors set to true, an already-missing table does not abort the wipe,
                // and the create call then rebuilds it empty.
                TableUtils.dropTable(getConnectionSource(), MODEL_CLASS, true);
                TableUtils.createTable(getConnectionSource(), MODEL_CLASS);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

}
