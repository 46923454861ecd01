/*
 * Keeps one lazily built instance that stores a user id in its own private preferences file and
 * decides a sign-up branch from registration data. The constructor sets the static preferences
 * field, so the methods are reached through getInstance.
 */
package com.elrovex.fling.utils.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBRegistrationData;

public class ABTestsHelper {
    private static final String PREFS_NAME = "ABTestsHelper";
    private static SharedPreferences prefs;

    private static ABTestsHelper instance = null;

    private static final String USER_ID = "USER_ID";

    private Integer userId = null;

    private ABTestsHelper() {
        prefs = FlingApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        userId = getUserId();
    }

    public static ABTestsHelper getInstance() {
        if (instance == null) {
            instance = new ABTestsHelper();
        }
        return instance;
    }

    /**
     * Returns false only when the gender string is exactly "Male"; any other value, including
     * different casing, returns true.
     */
    public boolean shouldOpenCameraAfterSignUp(DBRegistrationData registrationData) {
        if (registrationData.getGender().equals("Male")) {
            return false;
        } else {
            return true;
        }

    }

    public void saveUserId(Integer uId) {
        prefs.edit().putInt(USER_ID, uId).commit();
        this.userId = uId;
    }

    public Integer getUserId() {
        return prefs.getInt(USER_ID, -1);
    }
}
