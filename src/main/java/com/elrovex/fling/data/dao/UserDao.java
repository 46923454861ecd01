/*
 * Wraps the ORMLite DAO for DBUser rows keyed by Integer so that callers get plain values instead
 * of checked SQLExceptions. Each override catches the exception, prints its stack trace and
 * returns a fallback: null, 0 or false. queryForJid looks a user up by its jid column.
 * deleteIfEmpty first runs a raw join over the fling and conversation tables and deletes only when
 * that join finds nothing.
 */
package com.elrovex.fling.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.elrovex.fling.data.models.DBUser;

import java.sql.SQLException;

public class UserDao extends BaseDaoImpl<DBUser, Integer> {

    public UserDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DBUser.class);
    }

    @Override
    public DBUser queryForId(Integer integer) {
        // Stays null when the lookup throws, so a null result means either no row with that id or
        // a database error, and callers cannot tell which.
        DBUser item = null;
        try {
            item = super.queryForId(integer);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return item;
    }

    public DBUser queryForJid(String jid){
        DBUser item =null;
        try {
            QueryBuilder<DBUser, Integer> qb = queryBuilder();
            Where<DBUser, Integer> where = qb.where();

            where.eq("jid", jid);
            // queryForFirst returns only the first matching row, so if several rows share a jid
            // the rest are ignored; with no match the result is null.
            item = queryForFirst(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public int create(DBUser data) {
        int updated = 0;
        try {
            // On SQLException this logs the error and returns 0.
            updated = super.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return updated;
    }

    @Override
    public int update(DBUser data) {
        int updated = 0;
        try {
            // Same as create: a failed update is logged and returns 0.
            updated = super.update(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return updated;
    }

    @Override
    public DBUser createIfNotExists(DBUser data) {
        try {
            return super.createIfNotExists(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only when the call throws, so null here means failure, not that a row already
        // existed.
        return null;
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(DBUser data) {
        try {
            return super.createOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A null status signals a database error, so callers must check for null before reading
        // whether a row was created or updated.
        return null;
    }


    // Deletes the user only when no fling or conversation still refers to it.
    public int deleteIfEmpty(DBUser dbUser){
        int result = 0;

        // A null user is skipped and 0 is returned without touching the database.
        if(dbUser != null) {
            try {
                // The query yields a row only if the user is the sender or reflinger of some fling
                // or owns some conversation, and LIMIT 1 stops at the first such reference. The id
                // is written straight into the SQL text.
                String sql = "SELECT u.id FROM dbuser u " +
                        "LEFT JOIN dbfling f ON f.sender_id = u.id OR f.reflinger_id = u.id " +
                        "LEFT JOIN dbconversation c ON c.user_id = u.id " +
                        "WHERE u.id = " + dbUser.getId() + " AND (f.id IS NOT NULL OR c.id IS NOT NULL) " +
                        "LIMIT 1";
                GenericRawResults<String[]> results = queryRaw(sql);
                // No row means nothing refers to the user, so it is deleted and result holds the
                // deleted row count. Otherwise result stays 0, as it also does after an
                // SQLException.
                if (results == null || results.getFirstResult() == null)
                    result = super.delete(dbUser);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public boolean idExists(Integer integer) {
        // Returns false both when the id is absent and when the check throws.
        boolean exists = false;
        try {
            exists = super.idExists(integer);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return exists;
    }

}
