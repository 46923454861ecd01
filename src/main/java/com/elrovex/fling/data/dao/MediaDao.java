/*
 * Stores media rows through ORMLite and turns each SQLException into a 0 count or a null result,
 * so callers check return values instead of catching. deleteIfNotUsed removes a media row only
 * when no stored fling is joined to it.
 */
package com.elrovex.fling.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBMedia;

import java.sql.SQLException;
import java.util.List;

public class MediaDao extends BaseDaoImpl<DBMedia, Integer> {
    public MediaDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DBMedia.class);
    }

    @Override
    public DBMedia queryForId(Integer id) {
        DBMedia out;
        try {
            out = super.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            out = null;
        }
        return out;
    }

    @Override
    public int create(DBMedia dbMedia) {
        int out = 0;
        try {
            out = super.create(dbMedia);
        } catch (SQLException e) {
            // eat exception
        }
        return out;
    }

    @Override
    public int update(DBMedia dbMedia) {
        int out = 0;
        try {
            out = super.update(dbMedia);
        } catch (SQLException e) {
            // eat exception
        }
        return out;
    }

    @Override
    public DBMedia createIfNotExists(DBMedia dbMedia) {
        DBMedia out;
        try {
            out = super.createIfNotExists(dbMedia);
        } catch (SQLException e) {
            e.printStackTrace();
            out = null;
        }
        return out;
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(DBMedia data) {
        // Returns null rather than a status when the write fails, so callers that read the status
        // need a null check.
        CreateOrUpdateStatus out;
        try {
            out = super.createOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
            out = null;
        }
        return out;
    }

    public int deleteIfNotUsed(DBMedia media) {
        int out = 0;
        try {
            // Joins the fling query to media rows filtered to this id, which yields each stored
            // fling whose media is this one. ORMLite can build the join only through a foreign
            // field that links the two tables.
            QueryBuilder<DBMedia, Integer> mediaQB = queryBuilder();
            mediaQB.where().eq("id", media.getId());
            List<DBFling> flingsWithThisMedia = FlingApp.getDbHelper().getFlingDao().queryBuilder().join(mediaQB).query();
            // Deletes only when no fling uses the media. The return value is the deleted row
            // count, and 0 means the media is still used or the check failed.
            if (flingsWithThisMedia.size() == 0) {
                out = super.delete(media);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return out;
    }
}
