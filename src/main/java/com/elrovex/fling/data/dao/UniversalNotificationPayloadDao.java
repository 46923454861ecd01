/*
 * Writes notification payloads through ORMLite. createOrUpdate returns null instead of throwing
 * when the write fails, and NotificationsDao ignores that result, so its import of a notification
 * list keeps going after a failed payload.
 */
package com.elrovex.fling.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.elrovex.fling.data.models.DBUniversalNotificationPayload;

import java.sql.SQLException;

public class UniversalNotificationPayloadDao extends BaseDaoImpl<DBUniversalNotificationPayload, Integer> {
    public UniversalNotificationPayloadDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DBUniversalNotificationPayload.class);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(DBUniversalNotificationPayload data) {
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
