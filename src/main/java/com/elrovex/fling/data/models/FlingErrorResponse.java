/*
 * Models an error reply as a list of coded field errors, an optional message and an optional ban.
 * FlingError turns a code into user-facing text through a static table of string resources. That
 * table is built once from the application context, the first time FlingError is initialised. For
 * codes missing from the table, FlingError falls back to the reply's own title.
 */
package com.elrovex.fling.data.models;

import android.content.Context;

import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlingErrorResponse {

    /**
     * Starts as an empty list, and getErrors returns this same list, so callers see and can change
     * its contents.
     */
    private final List<FlingError> errors = new ArrayList<>();

    private String message;

    public List<FlingError> getErrors() {
        return errors;
    }

    public void setBan(Ban ban) {
        this.ban = ban;
    }

    public Ban getBan() {
        return ban;
    }

    private Ban ban;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class FlingError {

        private String code;

        private String title;

        /**
         * Built during class initialisation, so FlingApp must already have a context when
         * FlingError is first used. The strings are resolved in the locale active at that moment
         * and do not follow a later language change.
         */
        public final static Map<String, String> stringForCode = getStringsMap();

        /**
         * Each key is a field name, a colon, then a message key, as in 'email:is_invalid'. The
         * table is wrapped as unmodifiable, so the shared map cannot be altered after it is built.
         */
        private static Map<String, String> getStringsMap() {
            Context context = FlingApp.getContext();
            Map<String, String> temp = new HashMap<>();

            temp.put("username:has_already_been_taken", context.getString(R.string.has_already_been_taken));
            temp.put("username:is_invalid", context.getString(R.string.username_is_invalid));
            temp.put("username:contains_forbidden_word", context.getString(R.string.username_contains_forbidden_word));
            temp.put("username:is_too_short_minimum_is_3_characters", context.getString(R.string.username_is_too_short_minimum_is_3_characters));
            temp.put("username:is_too_long_maximum_is_15_characters", context.getString(R.string.username_is_too_long_maximum_is_15_characters));

            temp.put("profile.first_name:is_invalid", context.getString(R.string.profile_first_name_is_invalid));
            temp.put("profile.first_name:contains_forbidden_word", context.getString(R.string.profile_first_name_contains_forbidden_word));
            temp.put("profile.first_name:is_too_short_minimum_is_2_characters", context.getString(R.string.profile_first_name_is_too_short_minimum_is_2_characters));
            temp.put("profile.first_name:is_too_long_maximum_is_15_characters", context.getString(R.string.profile_first_name_is_too_long_maximum_is_15_characters));

            temp.put("email:has_already_been_taken", context.getString(R.string.email_has_already_been_taken));
            temp.put("email:is_invalid", context.getString(R.string.email_is_invalid));
            temp.put("profile.dob:you_must_be_at_least_twelve", context.getString(R.string.profile_dob_you_must_be_at_least_twelve));

            temp.put("email:not_registered", context.getString(R.string.email_not_registered));
            return Collections.unmodifiableMap(temp);
        }

        public String getCode() {
            return code;
        }

        /**
         * Looks the code up in the table and returns the localized text when it is found,
         * otherwise the title from the reply. For example, code 'email:is_invalid' gives the
         * email_is_invalid string, while an unlisted or null code returns title, which may itself
         * be null.
         */
        public String getTitle() {
            String titleFromString = stringForCode.get(code);
            return (titleFromString != null) ? titleFromString : title;
        }

    }

    /**
     * Holds the ban period and reason. Only currentTime has a setter; the other values are
     * read-only here.
     */
    public static class Ban {

        private Date bannedSince;

        private Date bannedUntil;

        private Date currentTime;

        private String bannedFor;

        public String getBannedFor() {
            return bannedFor;
        }

        public Date getBannedSince() {
            return bannedSince;
        }

        public Date getBannedUntil() {
            return bannedUntil;
        }

        public Date getCurrentTime() {
            return currentTime;
        }

        public void setCurrentTime(Date currentTime) {
            this.currentTime = currentTime;
        }
    }
}
