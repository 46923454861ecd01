package com.elrovex.fling.c;

import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.utils.Analytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statistics of the conversations list, sent to Mixpanel. A property set by its setter name (e.g.
 * "setConversationsCountBeforeDeletion") is sent with the next event.
 */
public class AnalyticsTracker {

    private static JSONObject properties = new JSONObject();

    private static MixpanelAPI mixpanel() {
        return MixpanelAPI.getInstance(FlingApplication.getAppContext(), Analytics.MIXPANEL_TOKEN);
    }

    public static void setProperty(String setter, int value) {
        try {
            properties.put(setter.startsWith("set") ? setter.substring(3) : setter, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackUndoDelete() {
        mixpanel().track("Conversation Delete Undone", properties);
        properties = new JSONObject();
    }
}
