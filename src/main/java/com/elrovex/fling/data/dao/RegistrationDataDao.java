/*
 * Keeps the current user's registration data as the first row of its table: reads take that row,
 * deletes remove it, and writes create or update it by id.
 */
package com.elrovex.fling.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.elrovex.fling.data.models.DBRegistrationData;

import java.sql.SQLException;
import java.util.List;

public class RegistrationDataDao extends BaseDaoImpl<DBRegistrationData, Integer> {
    public RegistrationDataDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DBRegistrationData.class);
    }

    public DBRegistrationData getCurrentUser() {
        DBRegistrationData data;
        try {
            List<DBRegistrationData> datas = queryForAll();
            // An empty table throws IndexOutOfBoundsException, which is caught below, so the
            // result is null when no user is stored.
            data = datas.get(0);
        } catch (SQLException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    public void deleteCurrentUser() {
        try {
            delete(getCurrentUser());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateOrCreateCurrentUser(DBRegistrationData registrationData) {
        // A null argument writes nothing, and a failed write is printed and otherwise ignored.
        if (registrationData != null) {
            try {
                createOrUpdate(registrationData);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
