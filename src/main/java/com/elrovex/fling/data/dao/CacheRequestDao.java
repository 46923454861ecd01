/*
 * Reads stored cached requests through ORMLite and replaces the checked SQLException of
 * queryForAll with an empty list, so callers get a list in every case.
 */
package com.elrovex.fling.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.elrovex.fling.data.models.DBCachedRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CacheRequestDao extends BaseDaoImpl<DBCachedRequest, Integer> {
    public CacheRequestDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DBCachedRequest.class);
    }

    @Override
    public List<DBCachedRequest> queryForAll() {
        List<DBCachedRequest> requests;
        try {
            requests = super.queryForAll();
        } catch (SQLException e) {
            // A failed read looks the same as an empty table, and the error is dropped without
            // logging.
            requests = new ArrayList<>();
        }
        return requests;
    }
}
