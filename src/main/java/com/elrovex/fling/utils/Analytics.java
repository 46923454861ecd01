/*
 * Sends one Mixpanel event per screen or action, named by its method, each with no properties or
 * with a few name/value pairs built by the shared track helper.
 */
package com.elrovex.fling.utils;

import com.elrovex.fling.FlingApplication;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen and action events of the sign, inbox and settings screens, sent to Mixpanel.
 */
public class Analytics {

    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    /**
     * Looks up a Mixpanel instance on every call, from the application context and MIXPANEL_TOKEN.
     */
    static MixpanelAPI mixpanel() {
        return MixpanelAPI.getInstance(FlingApplication.getAppContext(), MIXPANEL_TOKEN);
    }

    /**
     * Tracks the event with the given name/value pairs as its properties.
     */
    static void track(String event, Object... properties) {
        JSONObject json = new JSONObject();
        try {
            // Reads the arguments in pairs, key then value. The loop stops before an incomplete
            // pair, so an odd last argument is dropped. For example, ("fling_id", 7, "public",
            // true) gives {"fling_id":7,"public":true}. Keys must be Strings.
            for (int i = 0; i + 1 < properties.length; i += 2) {
                json.put((String) properties[i], properties[i + 1]);
            }
        } catch (JSONException e) {
            // A failed put is printed, and the event is still sent with the pairs added before it.
            e.printStackTrace();
        }
        mixpanel().track(event, json);
    }

    public static void trackStartPanel() {
        track("Start Panel");
    }

    public static void trackSignInPanel() {
        track("Sign In Panel");
    }

    public static void trackSignUpPanel() {
        track("Sign Up Panel");
    }

    public static void trackSignInSuccess() {
        track("Sign In Success");
    }

    public static void trackSignInError() {
        track("Sign In Error");
    }

    public static void trackSignUpSuccess() {
        track("Sign Up Success");
    }

    public static void trackSignUpError() {
        track("Sign Up Error");
    }

    public static void trackSettingsScreen() {
        track("Settings Screen");
    }

    public static void trackChangePasswordScreen() {
        track("Change Password Screen");
    }

    public static void trackPasswordChanged() {
        track("Password Changed");
    }

    public static void trackFeedback() {
        track("Feedback");
    }

    public static void inboxButtonClicked() {
        track("Inbox Button Clicked");
    }

    public static void repliesButtonClicked() {
        track("Replies Button Clicked");
    }

    public static void trackPageSwipe() {
        track("Page Swipe");
    }

    public static void trackMediaFling() {
        track("Media Fling");
    }

    public static void trackReceiverCount(int count) {
        // Sends the receiver count under the property "count".
        track("Fling Receivers", "count", count);
    }

    public static void trackReplyOpened() {
        track("Reply Opened");
    }

    public static void trackFlingViewed(Integer flingId, boolean isPublic) {
        track("Fling Viewed", "fling_id", flingId, "public", isPublic);
    }

    public static void trackFlingDeleted(Integer flingId) {
        track("Fling Deleted", "fling_id", flingId);
    }

    public static void trackFlingReported(Integer flingId) {
        track("Fling Reported", "fling_id", flingId);
    }
}
