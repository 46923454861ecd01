package com.elrovex.fling.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBMedia;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FlingDao extends BaseDaoImpl<DBFling, Integer> {
    public FlingDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DBFling.class);
    }

    /**
     * Get Flings for a feed.
     * Excluding expires ones
     *
     * @param feed FeedType to get from the database
     * @return List of flings with the given feedtype and not expires
     */
    public List<DBFling> queryForFeed(int feed) {
        return queryForFeed(feed, true);
    }

    /**
     * Get Flings for a feed.
     *
     * @param feed FeedType to get from the database
     * @param excludeExpired Pass true if you want to exclude expired flings.
     * @return List of flings with the given feedtype
     */
    public List<DBFling> queryForFeed(int feed, boolean excludeExpired) {
        return queryForFeed(feed, excludeExpired, null);
    }

    /**
     * Get Flings for a feed.
     *
     * @param feed FeedType to get from the database
     * @param excludeExpired Pass true if you want to exclude expired flings.
     * @param limit Limits the query to X amount of entries
     * @return List of flings with the given feedtype
     */
    public List<DBFling> queryForFeed(int feed, boolean excludeExpired, Long limit) {
        List<DBFling> out;
        try {
            PreparedQuery<DBFling> preparedQuery;
            if (excludeExpired) {
                // A null limit leaves the query unbounded. The results are newest first, and feeds
                // is matched as text containing the feed number.
                preparedQuery = queryBuilder().limit(limit)
                        .orderBy("created_at", false)
                        .where()
                        .like("feeds", "%" + feed + "%")
                        .and()
                        .gt("expired_at", new Date())
                        .prepare();
            } else {
                preparedQuery = queryBuilder().limit(limit)
                        .orderBy("created_at", false)
                        .where()
                        .like("feeds", "%" + feed + "%")
                        .prepare();
            }
            out = query(preparedQuery);
        } catch (SQLException e) {
            out = new ArrayList<>();
        }
        return out;
    }

    public List<DBFling> queryForExpired() {
        List<DBFling> out;
        try {
            // Expired flings in the feeds matched by "%3%" and "%4%" are not returned; 4 is the
            // notifications feed.
            PreparedQuery<DBFling> preparedQuery = queryBuilder().where()
                    .le("expired_at", new Date())
                    .and()
                    .not()
                    .like("feeds", "%3%")
                    .and()
                    .not()
                    .like("feeds", "%4%")
                    .prepare();
            out = query(preparedQuery);
        } catch (SQLException e) {
            out = new ArrayList<>();
        }
        return out;
    }

    public List<DBFling> queryForFeedExcluding(int feed, ArrayList<Integer> exclude) {
        List<DBFling> out;
        try {
            PreparedQuery<DBFling> preparedQuery = queryBuilder().where()
                    .like("feeds", "%" + feed + "%")
                    .and()
                    .notIn("id", exclude)
                    .prepare();
            out = query(preparedQuery);
        } catch (SQLException e) {
            out = new ArrayList<>();
        }
        return out;
    }

    public List<DBFling> queryForUnsent() {
        List<DBFling> out;
        try {
            QueryBuilder<DBMedia, Integer> mediaQB = FlingApp.getDbHelper().getMediaDao().queryBuilder();
            mediaQB.where().eq("state", 5);
            // This is an inner join, so flings without media, or whose media state differs from 5,
            // are left out.
            out = queryBuilder().join(mediaQB).query();
        } catch (SQLException e) {
            out = new ArrayList<>();
        }
        return out;
    }

    @Override
    public int create(DBFling fling) {
        int out;
        try {
            // The media row is stored before the fling that references it. NullPointerException is
            // also caught, so any null on this path yields 0 instead of a crash.
            FlingApp.getDbHelper().getMediaDao().createIfNotExists(fling.getMedia());
            out = super.create(fling);
        } catch (NullPointerException | SQLException e) {
            e.printStackTrace();
            out = 0;
        }
        return out;
    }

    @Override
    public int update(DBFling fling) {
        int out = 0;
        try {
            // The stored row's feeds are merged into the incoming fling before writing. For a
            // fling not yet stored, the update changes no row and returns 0.
            DBFling dbFling = queryForId(fling.getId());
            if (dbFling != null) {
                fling.mergeFeeds(dbFling.getFeeds());
            }
            out = super.update(fling);
        } catch (SQLException e) {
            // eat exception
        }
        return out;
    }

    @Override
    public int delete(DBFling fling) {
        int out = 0;
        try {
            out = super.delete(fling);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * The created flag is set when a new row was inserted or a stored one joined this feed. The updated flag is set only when the
     * update changed one row and the stored fling already listed this feed. The row count is
     * always reported as 0. Synchronized, as two feeds may store the same fling at once (the
     * profile's and the notifications'), and each must find the other's row to merge feeds with.
     */
    public synchronized CreateOrUpdateStatus createOrUpdate(DBFling data, int feed) {
        CreateOrUpdateStatus out;
        try {
            DBFling dbFling = queryForId(data.getId());
            if (dbFling != null) {
                // The stored feeds are merged in here, and update() looks the row up and merges
                // again before writing. A stored fling that joins this feed counts as created in it.
                data.mergeFeeds(dbFling.getFeeds());
                boolean updated = update(data) == 1;
                out = new CreateOrUpdateStatus(updated && !dbFling.getFeeds().contains(feed), updated && dbFling.getFeeds().contains(feed), 0);
            } else {
                out = new CreateOrUpdateStatus(create(data) == 1, false, 0);
            }
        } catch (SQLException e) {
            out = new CreateOrUpdateStatus(false, false, 0);
        }
        return out;
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(DBFling data) {
        // Uses the fling's first feed; an empty feed list throws IndexOutOfBoundsException.
        return createOrUpdate(data, data.getFeeds().get(0));
    }
}
