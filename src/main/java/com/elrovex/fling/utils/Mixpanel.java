/*
 * Turns app events into Mixpanel calls: each public method builds a property map, if it needs one,
 * and passes it with an event name to one of two track helpers. Sign-in and sign-up methods also
 * set the Mixpanel user id and People profile. The timer, flush and reset methods pass straight
 * through to the instance. The notification methods take no context and use the application's.
 */
package com.elrovex.fling.utils;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBRegistrationData;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events sent through Mixpanel. Where a caller started a timer with startTimer, the
 * event tracked later under the same name carries its duration.
 */
public class Mixpanel {

    /**
     * Every call goes through here, so changing the token resource changes where all events go.
     */
    private static MixpanelAPI getInstance(Context context) {
        return MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
    }

    // region general
    public static void track(Context context, String event) {
        getInstance(context).track(event);
    }

    private static void track(Context context, String event, Map<String, Object> properties) {
        // The map's entries become the event's properties.
        getInstance(context).trackMap(event, properties);
    }

    public static void startTimer(Context context, String event) {
        getInstance(context).timeEvent(event);
    }

    public static void flush(Context context) {
        // Sends queued events now instead of waiting for the library's next batch.
        getInstance(context).flush();
    }

    /**
     * Forgets the signed-in user, on sign out.
     */
    public static void reset(Context context) {
        getInstance(context).reset();
    }
    // endregion

    // region authentication
    public static void appOpened(Context context, boolean isLoggedIn) {
        Map<String, Object> properties = new HashMap<>();
        // Records whether a user was signed in when the app opened.
        properties.put("Logged In", isLoggedIn);
        track(context, "App Opened", properties);
    }

    public static void signInStarted(Context context) {
        track(context, "Sign In Started");
    }

    /**
     * After a sign in: the events from now on are the user's, and the user's profile is updated.
     */
    public static void registerUser(Context context, DBRegistrationData user) {
        // identify runs before the event so that "Signed In" is recorded under the user's id.
        identify(context, user);
        track(context, "Signed In");
    }

    /**
     * After a sign up: links the events sent before the account existed to the new user.
     */
    public static void alias(Context context, DBRegistrationData user) {
        // With null as the second argument, the library links its current distinct id to the new
        // user id, so events sent before sign-up join the account. identify then moves later
        // events to that id.
        getInstance(context).alias(String.valueOf(user.getId()), null);
        identify(context, user);
        track(context, "Signed Up");
    }

    private static void identify(Context context, DBRegistrationData user) {
        MixpanelAPI mixpanel = getInstance(context);
        // The same id string names both the events' user and the People profile, so profile
        // updates land on the person the events belong to.
        String id = String.valueOf(user.getId());
        mixpanel.identify(id);
        mixpanel.getPeople().identify(id);

        Map<String, Object> profile = new HashMap<>();
        // $first_name and $email are Mixpanel's reserved profile properties; Username and Gender
        // are custom ones. setMap writes all four on each sign-in or sign-up.
        profile.put("$first_name", user.getFirstName());
        profile.put("$email", user.getEmail());
        profile.put("Username", user.getUsername());
        profile.put("Gender", user.getGender());
        mixpanel.getPeople().setMap(profile);
    }

    /**
     * @param action what closed the screen, e.g. "Back" or "Sign Up"
     */
    public static void signUpScreenDismissed(Context context, String event, String action) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Action", action);
        // The caller gives the event name, so one method serves each sign-up screen.
        track(context, event, properties);
    }

    public static void genderSubmitted(Context context, String gender) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Gender", gender);
        track(context, "Gender Submitted", properties);
    }

    public static void updateUserGender(Context context, String gender) {
        // Changes only the profile property and sends no event, unlike genderSubmitted.
        getInstance(context).getPeople().set("Gender", gender);
    }
    // endregion

    // region feed and flings
    public static void feedRefreshed(Context context, String event) {
        // The caller picks the event name, and no properties are added.
        track(context, event);
    }

    public static void feedEdited(Context context, String event) {
        track(context, event);
    }

    /**
     * @param timeTakenToDownload ms from opening the fling until its media was downloaded, 0 when
     *                            it was not
     */
    public static void flingViewedEvent(Context context, String event, DBFling fling, long timeTakenToDownload,
                                        boolean isFromCache, boolean downloaded) {
        // Starts from the shared fling properties and adds three download fields. The event has
        // seven keys for a fling without a sender and eight for one with a sender.
        Map<String, Object> properties = flingProperties(fling);
        properties.put("Download Time", timeTakenToDownload);
        properties.put("From Cache", isFromCache);
        properties.put("Downloaded", downloaded);
        track(context, event, properties);
    }

    public static void flingDeletionEvent(Context context, String event, DBFling fling) {
        // Deletion, report, follow and refling events carry only the fling properties; the
        // caller's event name tells them apart.
        track(context, event, flingProperties(fling));
    }

    public static void flingReportEvent(Context context, String event, DBFling fling) {
        track(context, event, flingProperties(fling));
    }

    public static void flingerFollowEvent(Context context, String event, DBFling fling) {
        track(context, event, flingProperties(fling));
    }

    public static void reflingEvent(Context context, String event, DBFling fling) {
        track(context, event, flingProperties(fling));
    }

    public static void profileFlingViewed(Context context, DBFling fling) {
        // Each of these three methods uses its own fixed event name, which records the screen the
        // fling was viewed from.
        track(context, "Profile - Fling Viewed", flingProperties(fling));
    }

    public static void publicProfileFlingViewed(Context context, DBFling fling) {
        track(context, "Public Profile - Fling Viewed", flingProperties(fling));
    }

    public static void notificationsFlingViewed(Context context, DBFling fling) {
        track(context, "Notifications - Fling Viewed", flingProperties(fling));
    }

    /**
     * Own flings have no sender; their properties leave the sender out.
     */
    private static Map<String, Object> flingProperties(DBFling fling) {
        // A new map per call lets flingViewedEvent add keys without affecting other events.
        // getMedia() is dereferenced, so a fling passed in must have media.
        Map<String, Object> properties = new HashMap<>();
        properties.put("Fling Id", fling.getId());
        properties.put("Fling Type", fling.getMedia().getType());
        properties.put("Refling", fling.getIsRefling());
        properties.put("Country", fling.getCountry());
        if (fling.getSender() != null) {
            // For example, a received fling gives Fling Id, Fling Type, Refling, Country and
            // Sender Id, which is five keys; an own fling gives four.
            properties.put("Sender Id", fling.getSender().getId());
        }
        return properties;
    }

    public static void hashtagStoryStarted(Context context, String hashtag) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Hashtag", hashtag);
        track(context, "Hashtag Story Started", properties);
    }

    public static void hashtagStoryEnded(Context context, int flingsViewed) {
        Map<String, Object> properties = new HashMap<>();
        // Sends the number of flings viewed in the story when the story ends.
        properties.put("Flings Viewed", flingsViewed);
        track(context, "Hashtag Story Ended", properties);
    }

    /**
     * @param sourceType where the reactions were opened, as FlingDisplayerDataSource numbers it
     */
    public static void reactionViewed(Context context, int sourceType) {
        Map<String, Object> properties = new HashMap<>();
        // Sends the source as its number, not as a name.
        properties.put("Source", sourceType);
        track(context, "Reaction Viewed", properties);
    }
    // endregion

    // region notifications and chat
    public static void notificationsRefreshed() {
        // There is no context parameter, so the application context from FlingApp is used.
        track(FlingApp.getContext(), "Notifications Refreshed");
    }

    public static void followedFromNotifications(Integer userId, String country) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("User Id", userId);
        properties.put("Country", country);
        track(FlingApp.getContext(), "Notifications - Flinger Followed", properties);
    }

    public static void chatMessageSent(Context context, int messageLength) {
        Map<String, Object> properties = new HashMap<>();
        // Sends only the message's length, not its text.
        properties.put("Message Length", messageLength);
        track(context, "Chat Message Sent", properties);
    }
    // endregion

    // region compose
    /**
     * @param camera    "Front" or "Back"
     * @param discarded true when the photo was cancelled instead of sent
     */
    public static void photoTaken(Context context, String camera, boolean flash, boolean discarded) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Camera", camera);
        properties.put("Flash", flash);
        // Discarded photos are tracked too, so each capture gives one event.
        properties.put("Discarded", discarded);
        track(context, "Photo Taken", properties);
    }

    /**
     * @param duration video length in seconds
     */
    public static void videoTaken(Context context, String camera, boolean flash, boolean discarded, int duration) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Camera", camera);
        properties.put("Flash", flash);
        properties.put("Discarded", discarded);
        // Duration is a plain property here, separate from any duration a startTimer call adds.
        properties.put("Duration", duration);
        track(context, "Video Taken", properties);
    }

    public static void mediaSavedToCameraRoll(Context context, boolean isVideo) {
        Map<String, Object> properties = new HashMap<>();
        // Turns the flag into "Video" or "Photo".
        properties.put("Media Type", isVideo ? "Video" : "Photo");
        track(context, "Media Saved To Camera Roll", properties);
    }

    /**
     * @param discarded true when the text page was left instead of the fling being sent
     */
    public static void textFlingWritten(Context context, boolean discarded) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Discarded", discarded);
        track(context, "Text Fling Written", properties);
    }

    public static void locationAccessRequested(Context context) {
        track(context, "Location Access Requested");
    }
    // endregion

    // region settings
    public static void settingsViewed(Context context, boolean settingsChanged) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Settings Changed", settingsChanged);
        track(context, "Settings Viewed", properties);
    }

    /**
     * @param state "Enabled" or "Disabled"
     */
    public static void autoSaveMediaChanged(Context context, String state) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("State", state);
        track(context, "Settings - Auto Save Media Changed", properties);
    }

    public static void flingReachChanged(Context context, Integer oldReach, Integer newReach) {
        // Reach, name, e-mail and birthday changes all send the old and new values built by
        // change.
        track(context, "Settings - Fling Reach Changed", change(oldReach, newReach));
    }

    public static void nameChanged(Context context, String oldName, String newName) {
        track(context, "Settings - Name Changed", change(oldName, newName));
    }

    public static void emailChanged(Context context, String oldEmail, String newEmail) {
        track(context, "Settings - Email Changed", change(oldEmail, newEmail));
    }

    public static void birthdayChanged(Context context, String oldBirthday, String newBirthday) {
        track(context, "Settings - Birthday Changed", change(oldBirthday, newBirthday));
    }

    private static Map<String, Object> change(Object oldValue, Object newValue) {
        Map<String, Object> properties = new HashMap<>();
        // Both keys are put in the map even when a value is null.
        properties.put("Old Value", oldValue);
        properties.put("New Value", newValue);
        return properties;
    }
    // endregion
}
