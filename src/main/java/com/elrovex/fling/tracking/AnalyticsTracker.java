package com.elrovex.fling.tracking;

import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.utils.Analytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session statistics of the public flings inbox and the settings screen, sent to Mixpanel. A
 * session counts its statistics (named by their setter, e.g. "setNumberDeleted") and is sent as
 * one timed event when it ends.
 */
public class AnalyticsTracker {

    private static JSONObject inbox = new JSONObject();
    private static JSONObject settings = new JSONObject();
    private static long flingOpenedAt;

    private static MixpanelAPI mixpanel() {
        return MixpanelAPI.getInstance(FlingApplication.getAppContext(), Analytics.MIXPANEL_TOKEN);
    }

    public static void startInboxSession() {
        inbox = new JSONObject();
        mixpanel().timeEvent("Inbox Session");
    }

    public static void endInboxSession() {
        mixpanel().track("Inbox Session", inbox);
        inbox = new JSONObject();
    }

    /**
     * Counts the statistic in the inbox session, e.g. "setNumberDeleted" adds one to NumberDeleted.
     */
    public static void trackEvent(String setter) {
        String property = setter.startsWith("set") ? setter.substring(3) : setter;
        try {
            inbox.put(property, inbox.optInt(property) + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackFlingOpened() {
        flingOpenedAt = System.currentTimeMillis();
    }

    /**
     * Tracks how long the fling opened last was held open.
     */
    public static void trackFlingClosed(FlingDbModel fling) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("FlingId", fling.getFlingId());
            properties.put("MediaType", fling.getMediaTypeString());
            properties.put("Duration", System.currentTimeMillis() - flingOpenedAt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel().track("Fling Viewed", properties);
    }

    public static void trackFlingDeleted(FlingDbModel fling) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("FlingId", fling.getFlingId());
            properties.put("Sent", fling.isSent());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel().track("Fling Deleted", properties);
    }

    public static void startSettingsSession() {
        settings = new JSONObject();
        mixpanel().timeEvent("Settings Session");
    }

    public static void setSettingsChanged(boolean changed) {
        try {
            settings.put("SettingsChanged", changed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void endSettingsSession() {
        mixpanel().track("Settings Session", settings);
        settings = new JSONObject();
    }

    /**
     * Sends what is queued and forgets the user, so the next user starts with a fresh identity.
     */
    public static void onSignOut() {
        mixpanel().track("Sign Out");
        mixpanel().flush();
        mixpanel().reset();
    }
}
