/*
 * Stores reactions through ORMLite and turns each SQLException into a printed stack trace plus a 0
 * count or a null result. deleteIfNotUsed removes a reaction only when no stored fling is joined
 * to it.
 */
package com.elrovex.fling.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBReaction;

import java.sql.SQLException;
import java.util.List;

public class ReactionDao extends BaseDaoImpl<DBReaction, Integer> {
    public ReactionDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DBReaction.class);
    }

    @Override
    public DBReaction queryForId(Integer id) {
        DBReaction out;
        try {
            out = super.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            out = null;
        }
        return out;
    }

    @Override
    public int create(DBReaction dbReaction) {
        int out = 0;
        try {
            out = super.create(dbReaction);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return out;
    }

    @Override
    public int update(DBReaction dbReaction) {
        int out = 0;
        try {
            out = super.update(dbReaction);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return out;
    }

    @Override
    public DBReaction createIfNotExists(DBReaction dbReaction) {
        DBReaction out;
        try {
            out = super.createIfNotExists(dbReaction);
        } catch (SQLException e) {
            e.printStackTrace();
            out = null;
        }
        return out;
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(DBReaction data) {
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

    public int deleteIfNotUsed(DBReaction reaction) {
        int out = 0;
        try {
            // Joining flings to the reaction rows filtered to this id finds each stored fling
            // linked to this reaction. The join depends on a foreign field between the two tables.
            QueryBuilder<DBReaction, Integer> reactionQB = queryBuilder();
            reactionQB.where().eq("id", reaction.getId());
            List<DBFling> flingsWithThisReaction = FlingApp.getDbHelper().getFlingDao().queryBuilder().join(reactionQB).query();
            // Returns the deleted row count, or 0 when a fling still uses the reaction or the
            // check fails.
            if (flingsWithThisReaction.size() == 0) {
                out = super.delete(reaction);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return out;
    }
}
