/*
 * Names the keys the app stores through the Remember preferences library and adds helpers over
 * them. The helpers cover one-time boolean flags that default to true, integer lists stored as
 * JSON arrays, and a counter that allows something a set number of times. Each helper reads its
 * key as one value type: boolean, JSON string or int.
 */
package com.elrovex.fling.utils.helpers;

import com.google.gson.Gson;
import com.tumblr.remember.Remember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RememberHelper {
    /*
    Prefs
     */
    public final static String PREFS_NAME = "com.elrovex.fling.prefs";


    /*
    Tokens
     */
    public final static String GCM_ID = "gcm_id";

    /*
    Other
     */
    public final static String CURRENT_ID_FOR_OUTGOING_FLINGS = "CURRENT_ID_FOR_OUTGOING_FLINGS";
    public final static String CAMERA_PHOTO_TAKEN = "CAMERA_PHOTO_TAKEN";
    public final static String SHOW_NEW_MESSAGES_INDICATOR = "SHOW_NEW_MESSAGES_INDICATOR";
    public final static String SHOWN_ANNOUNCMENTS_IDS = "SHOWN_ANNOUNCMENTS_IDS";

    /*
    First time
     */
    public final static String FOLLOWING_USER = "FOLLOWING_FIRST_TIME";
    public final static String UNFOLLOWING_USER = "UNFOLLOWING_USER";
    public final static String REFLINGING = "REFLINGING_FIRST_TIME";
    public final static String REPORTING_FLING = "REPORTING_FIRST_TIME";
    public final static String REPORTING_CONVERSATION = "REPORTING_CONVERSATION_FIRST_TIME";
    public final static String BLOCKING_USER = "BLOCKING_FIRST_TIME";
    public final static String DELETING_FLING = "DELETING_FIRST_TIME";
    public final static String DELETING_CHAT_CONVERSATION = "DELETING_CHAT_CONVERSATION";
    /**
     * The stored string, not the constant name, is what identifies a value, so editing a string
     * makes existing installs see that flag as unset.
     */
    public final static String LOGGING_IN_WITH_NEW_APP = "APP_UPDATE_FIRST_TIME";

    /**
     * Coachmarks
     */
    public final static String COACHMARK_FOLLOW_WHEN_FOLLOWED = "COACHMARK_FOLLOW_WHEN_FOLLOWED";
    public final static String REACTION_COACHMARK_FIRST_TIME = "REACTION_COACHMARK_FIRST_TIME";
    public final static String SECOND_USER_SESSION_GATE = "SECOND_USER_SESSION_GATE";
    public final static String DISMISSING_CONVERSATION_TOOLTIP = "DISMISSING_CONVERSATION_TOOLTIP";
    public final static String RECEIVED_REACTION_FIRST_TIME = "RECEIVED_REACTION_FIRST_TIME";

    /**
     * Reaction with flings
     */
    public final static String REACTION_WITH_FLING_VIEWED = "REACTION_WITH_FLING_VIEWED";
    public final static String RECEIVED_REPLY_TO_FLINGS_DIALOG = "RECEIVED_REPLY_TO_FLINGS_DIALOG";
    public final static int REACTION_WITH_FLING_COACHMARK_SHOWING_TIMES = 10;

    /*
    Content settings
     */
    public final static String ADJUSTING_REACH = "ADJUSTING_REACH";
    public final static String AUTO_SAVE_MEDIA = "AUTO_SAVE_MEDIA";

    /*
    Notifications
     */
    public final static String NOTIFICATIONS_NEXT_REF = "NOTIFICATIONS_NEXT_REF";
    public final static String LAST_NOTIFICATION_FETCH = "LAST_NOTIFICATION_FETCH";

    // Scrollable fragments
    public final static String NEXT_HREF = "next_href.";

    /**
     * Followers
     */
    public final static String FOLLOWERS_NEXT_HREF = "FOLLOWERS_NEXT_HREF";
    public final static String SEEN_HASHTAG_COMPOSE_COACHMARK = "SEEN_HASHTAG_COMPOSE_COACHMARK";

    /**
     * User
     */
    public static final String USER = "user";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String TRENDING_HASHTAGS = "TRENDING_HASHTAGS";
    public static final String TRENDING_HASHTAGS_STUPID_DOT_TIMESTAMP = "TRENDING_HASHTAGS_STUPID_DOT_TIMESTAMP";
    public static final String SEEN_NEW_TRENDING_HASHTAGS_DOT = "SEEN_NEW_TRENDING_HASHTAGS_DOT";
    public static final String SHOW_TRENDING_HASHTAGS_COACHMARK = "SHOW_TRENDING_HASHTAGS_COACHMARK";
    public static final String SHOW_HASHTAG_COMPOSE_COACHMARK = "SHOW_HASHTAG_COMPOSE_COACHMARK";
    public static final String SHOW_HASHTAG_CONSUME_COACHMARK = "SHOW_HASHTAG_CONSUME_COACHMARK";


    /**
     * Reads the flag and clears it in one call, so only the first call for a key returns true
     * until resetFirstTime.
     */
    public static boolean isFirstTime(String key) {
        return isFirstTime(key, true);
    }

    /**
     * A missing key counts as true. With changeIfTrue false the flag is only read, so a caller can
     * check now and mark it later by calling again with true.
     */
    public static boolean isFirstTime(String key, boolean changeIfTrue) {
        boolean isFirstTime = Remember.getBoolean(key, true);
        if (isFirstTime && changeIfTrue) {
            Remember.putBoolean(key, false);
        }

        return isFirstTime;
    }

    public static void resetFirstTime(String key) {
        Remember.putBoolean(key, true);
    }

    /**
     * Deserializes the whole stored JSON array on each call; a missing key means an empty list, so
     * the result is false.
     */
    public static boolean containsInList(String key, Integer searchItem) {
        Gson gson = new Gson();
        String json = Remember.getString(key, null);

        if (json == null) {
            return false;
        } else {
            List<Integer> asd = Arrays.asList(gson.fromJson(json, Integer[].class));
            return asd.contains(searchItem);
        }
    }

    /**
     * Appends without checking for duplicates, so adding 7 twice to an empty key stores [7,7].
     */
    public static void addToIntList(String key, Integer newItem) {
        Gson gson = new Gson();
        String json = Remember.getString(key, null);

        List<Integer> asd;

        if (json == null) {
            asd = new ArrayList<>();
        } else {
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // add would throw.
            asd = new ArrayList<>(Arrays.asList(gson.fromJson(json, Integer[].class)));
        }

        asd.add(newItem);
        String listAsString = gson.toJson(asd.toArray());

        Remember.putString(key, listAsString);
    }

    /**
     * Counts calls in the stored int, starting from 0, and returns false while the count is at
     * most times, incrementing it each time. With times 2 the first three calls return false and
     * store 1, 2, 3; every later call returns true and leaves the count at 3.
     */
    public static boolean isMoreThanNthTime(String key, int times) {
        int remainingTimesToSeeCoachmark = Remember.getInt(key, 0);
        if (remainingTimesToSeeCoachmark > times) {
            return true;
        } else {
            Remember.putInt(key, remainingTimesToSeeCoachmark + 1);
            return false;
        }
    }
}
