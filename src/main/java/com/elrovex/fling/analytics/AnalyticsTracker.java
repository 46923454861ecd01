/*
 * Collects usage statistics in static JSON property sets and sends them to Mixpanel as events.
 * Setter-style names become keys through property, and put, increment and action fill a set. Each
 * send method hands its kept set to track, which may add extra pairs before sending, and then
 * replaces the set with an empty one, so the next fling, reply, message or session starts from
 * nothing. current decides whether trackEvent finishes the photo set or the video set, so
 * beginVideoTracking or a photo property has to come first. Timed events need their timeEvent call
 * before the matching track.
 */
package com.elrovex.fling.analytics;

import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.db.ArchiveDatabase;
import com.elrovex.fling.db.models.ChatMessageDbModel;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.utils.Analytics;
import com.elrovex.fling.utils.SendingFlingBundle;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage statistics of the camera, send, inbox and chat screens, sent to Mixpanel. The screens
 * name a statistic by its setter, e.g. "setFlashActive": the property is the name without "set".
 * The statistics of one photo, video, text fling, reply or chat session are collected in a set of
 * properties and sent as one event when it ends; the other calls are events of their own.
 */
public class AnalyticsTracker {

    /**
     * These sets are shared by every caller. Each one collects a single fling, reply, chat session
     * or kind of chat action until its send method sends and replaces it.
     */
    private static JSONObject photo = new JSONObject();
    private static JSONObject video = new JSONObject();
    private static JSONObject text = new JSONObject();
    private static JSONObject reply = new JSONObject();
    private static JSONObject chat = new JSONObject();
    private static JSONObject flingAction = new JSONObject();
    private static JSONObject textAction = new JSONObject();
    private static JSONObject stickerAction = new JSONObject();

    /**
     * The set the camera screen fills: the video one after beginVideoTracking, the photo one once a
     * photo property is set.
     */
    private static JSONObject current = photo;

    private static MixpanelAPI mixpanel() {
        return MixpanelAPI.getInstance(FlingApplication.getAppContext(), Analytics.MIXPANEL_TOKEN);
    }

    /**
     * "setDiscarded" becomes "Discarded", and "setFlashActive" becomes "FlashActive"; a name
     * without the prefix is used unchanged.
     */
    private static String property(String setter) {
        return setter.startsWith("set") ? setter.substring(3) : setter;
    }

    /**
     * Sets the statistic to the text value, or to the flag when there is no text.
     */
    private static void put(JSONObject properties, String setter, String value, boolean flag) {
        try {
            // A non-null value wins and the flag is then ignored, so the same key holds a string
            // or a boolean depending on the call.
            if (value != null) {
                properties.put(property(setter), value);
            } else {
                properties.put(property(setter), flag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void increment(JSONObject properties, String setter) {
        try {
            // optInt gives 0 for a missing key, so the first count stores 1 and the third stores
            // 3.
            properties.put(property(setter), properties.optInt(property(setter)) + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "setStartTime" stamps now; "setMinutesSinceLastMessage" takes the age of the chat's last
     * message; any other statistic is counted.
     */
    private static void action(JSONObject properties, String setter, String jid) {
        try {
            if ("setStartTime".equals(setter)) {
                properties.put(property(setter), System.currentTimeMillis());
            } else if ("setMinutesSinceLastMessage".equals(setter)) {
                ChatMessageDbModel last = jid != null ? ArchiveDatabase.getLastMessage(jid) : null;
                if (last != null && last.getReceivedAt() != null) {
                    // Integer minutes: a message received 150000 ms ago gives 2. Without a chat, a
                    // last message or its time, nothing is written and any earlier value stays.
                    properties.put(property(setter), (System.currentTimeMillis() - last.getReceivedAt().getTime()) / 60000);
                }
            } else {
                increment(properties, setter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void track(String event, JSONObject properties, Object... more) {
        try {
            // Extras come as name/value pairs and are put after the set's own keys, so an extra
            // with the same name wins. With five elements only indexes 0 to 3 are used, and the
            // odd one left over is ignored.
            for (int i = 0; i + 1 < more.length; i += 2) {
                properties.put((String) more[i], more[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is sent even if putting an extra failed, carrying the pairs put before the
        // failure.
        mixpanel().track(event, properties);
    }

    private static void track(String event) {
        mixpanel().track(event);
    }

    // Sign up

    public static void logGoSignUpClicked() {
        track("Go Sign Up Clicked");
    }

    public static void logSignUpStarted() {
        // The timer starts first, so the later "Sign Up Completed" event carries the time since
        // sign-up began.
        mixpanel().timeEvent("Sign Up Completed");
        track("Sign Up Started");
    }

    public static void logSignUpCancelled() {
        track("Sign Up Cancelled");
    }

    public static void logSignUpCompleted() {
        track("Sign Up Completed");
    }

    public static void logTermsOpened() {
        track("Terms Opened");
    }

    // Inbox

    public static void inboxTabShown() {
        // inboxTabLeft's track of the same event ends this timer and reports how long the tab was
        // shown. The replies tab pair works the same way.
        mixpanel().timeEvent("Inbox Tab");
    }

    public static void inboxTabLeft() {
        track("Inbox Tab");
    }

    public static void repliesTabShown() {
        mixpanel().timeEvent("Replies Tab");
    }

    public static void repliesTabLeft() {
        track("Replies Tab");
    }

    public static void trackInboxBack() {
        track("Inbox Back");
    }

    public static void trackPublicBack() {
        track("Public Back");
    }

    public static void trackInboxSwipe() {
        track("Inbox Swipe");
    }

    public static void trackPublicSwipe() {
        track("Public Swipe");
    }

    public static void trackLocationEnabled() {
        track("Location Enabled");
    }

    public static void trackLocationDisabled() {
        track("Location Disabled");
    }

    public static void trackUndo() {
        track("Undo");
    }

    public static void trackReport(FlingDbModel fling) {
        // A new set is used, so none of the kept statistics go out with the report.
        track("Fling Reported", new JSONObject(), "FlingId", fling.getFlingId(), "MediaType", fling.getMediaTypeString());
    }

    public static void setValue(String setter, int value) {
        try {
            // Writes into the chat session set, which only trackChatClosed sends and replaces.
            chat.put(property(setter), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Camera and send screens

    public static void beginVideoTracking() {
        // Each video gets a fresh set. current stays on it until trackEvent, sendVideoStats or
        // setPhotoProperty moves it back to the photo set.
        video = new JSONObject();
        current = video;
    }

    public static void setVideoProperty(String setter, String value, boolean flag) {
        put(video, setter, value, flag);
    }

    /**
     * Like setVideoProperty, this fills the video set without touching current. Values set before
     * beginVideoTracking are lost when that call replaces the set.
     */
    public static void setVideoAttribute(String setter, String value, boolean flag) {
        put(video, setter, value, flag);
    }

    public static void setPhotoProperty(String setter, String value, boolean flag) {
        // Switches current, so the next trackEvent sends the photo set even after
        // beginVideoTracking.
        current = photo;
        put(photo, setter, value, flag);
    }

    public static void setPhotoDiscarded(boolean discarded) {
        put(photo, "setDiscarded", null, discarded);
    }

    public static void setTextAttribute(String setter, String value, boolean flag) {
        put(text, setter, value, flag);
    }

    /**
     * Sets the statistic on the photo or video being sent and sends its statistics.
     */
    public static void trackEvent(String setter, String value, boolean flag) {
        // The statistic goes into whichever set current points at. After beginVideoTracking that
        // is the video set and "Video Fling" is sent; otherwise "Photo Fling" is sent.
        put(current, setter, value, flag);
        if (current == video) {
            sendVideoStats();
            current = photo;
        } else {
            track("Photo Fling", photo);
            // Only this branch replaces the photo set. The video branch leaves photo statistics in
            // place, and they go out with the next photo fling.
            photo = new JSONObject();
            current = photo;
        }
    }

    public static void sendVideoStats() {
        track("Video Fling", video);
        // Moving current off the set that is about to be replaced stops trackEvent from writing
        // into an object that no send method reaches.
        if (current == video) {
            current = photo;
        }
        video = new JSONObject();
    }

    public static void sendTextStats() {
        track("Text Fling", text);
        text = new JSONObject();
    }

    public static void trackTextFlingScreenOpened() {
        // Drops anything left over from an earlier text fling that was never sent.
        text = new JSONObject();
        track("Text Fling Screen Opened");
    }

    public static void trackCaptionEntered() {
        track("Caption Entered");
    }

    public static void trackSendButtonShown() {
        track("Send Button Shown");
    }

    public static void trackFlingSwiped() {
        track("Fling Swiped");
    }

    public static void trackMapClicked() {
        track("Map Clicked");
    }

    public static void trackPhotoDiscarded() {
        track("Photo Discarded");
    }

    public static void trackVideoDiscarded() {
        track("Video Discarded");
    }

    public static void trackTextDiscarded() {
        track("Text Discarded");
    }

    public static void onFlingFinished() {
        track("Fling Finished");
    }

    /**
     * A text fling left the send screen; isReply tells whether it answered a fling.
     */
    public static void trackFlingSent(boolean isReply) {
        // Stored as the boolean "Reply", then the text set is sent and replaced.
        put(text, "setReply", null, isReply);
        sendTextStats();
    }

    public static void setReplyFlingId(int flingId) {
        try {
            // This key is written without the "set" prefix. trackReply later puts its own
            // "FlingId" extra, which replaces this value.
            reply.put("FlingId", flingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the statistic of the reply being written to the value, or counts it when there is none.
     */
    public static void setReplyAttribute(String setter, String value) {
        if (value != null) {
            put(reply, setter, value, false);
        } else {
            // With null the key is counted up, so a key that held a string starts again at 1.
            increment(reply, setter);
        }
    }

    /**
     * A reply to a public fling was sent: sends the reply's statistics.
     */
    public static void trackReply(SendingFlingBundle bundle, String mediaType) {
        track("Reply", reply, "FlingId", bundle.getFlingId(), "MediaType", mediaType, "RepliedMediaType", bundle.getMediaType());
        reply = new JSONObject();
    }

    public static void flush() {
        // Asks Mixpanel to upload its queued events now.
        mixpanel().flush();
    }

    // Chat

    public static void startChatSession() {
        chat = new JSONObject();
        // The timer ends with trackChatClosed's track of "Chat Session", which then carries the
        // session length.
        mixpanel().timeEvent("Chat Session");
    }

    /**
     * Counts the statistic of the chat session when no chat is given; for a chat, sets it to the
     * value or, for "setMinutesSinceLastMessage", to the age of its last message.
     */
    public static void updateMetric(String setter, String jid, int value) {
        // Without a chat, the int value is ignored and the statistic is counted. With a chat,
        // setMinutesSinceLastMessage also ignores the value and reads the archive instead.
        if (jid == null) {
            increment(chat, setter);
        } else if ("setMinutesSinceLastMessage".equals(setter)) {
            action(chat, setter, jid);
        } else {
            setValue(setter, value);
        }
    }

    public static void trackChatClosed(boolean favourite, long favouritedAt, String category, String country) {
        // A null category or country leaves that key out, because putting null removes the key.
        track("Chat Session", chat, "Favourite", favourite, "FavouritedAt", favouritedAt, "Category", category, "Country", country);
        chat = new JSONObject();
    }

    public static void trackFlingAction(String setter, String jid) {
        // For the three chat action sets, "setStartTime" stamps the current time and every other
        // setter counts, until the matching send method sends the set.
        action(flingAction, setter, jid);
    }

    public static void trackTextAction(String setter, String jid) {
        action(textAction, setter, jid);
    }

    public static void trackStickerAction(String setter, String jid) {
        action(stickerAction, setter, jid);
    }

    public static void trackTextMessageSent(String conversationId, String messageId, String userJid, String category,
                                           long favouritedAt, String country) {
        track("Text Message Sent", textAction, "ConversationId", conversationId, "MessageId", messageId, "UserJid", userJid,
                "Category", category, "FavouritedAt", favouritedAt, "Country", country);
        textAction = new JSONObject();
    }

    public static void trackStickerSent(String conversationId, String messageId, String userJid, String category,
                                        String stickerId, long favouritedAt, String country) {
        track("Sticker Sent", stickerAction, "ConversationId", conversationId, "MessageId", messageId, "UserJid", userJid,
                "Category", category, "StickerId", stickerId, "FavouritedAt", favouritedAt, "Country", country);
        stickerAction = new JSONObject();
    }

    public static void trackFlingSent(String conversationId, String messageId, String userJid, String category,
                                      int mediaType, long favouritedAt, String country) {
        // This overload is for a fling sent in a chat: it sends flingAction, not the text set used
        // by the boolean trackFlingSent.
        track("Chat Fling Sent", flingAction, "ConversationId", conversationId, "MessageId", messageId, "UserJid", userJid,
                "Category", category, "MediaType", mediaType, "FavouritedAt", favouritedAt, "Country", country);
        flingAction = new JSONObject();
    }
}
