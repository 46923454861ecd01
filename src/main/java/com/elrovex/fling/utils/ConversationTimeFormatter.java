package com.elrovex.fling.utils;

import android.text.format.DateUtils;

import com.elrovex.fling.db.models.ConversationDbModel;
import com.elrovex.fling.db.models.FlingDbModel;

/**
 * The time shown on inbox rows, relative to now and abbreviated, e.g. "5 min. ago".
 */
public class ConversationTimeFormatter {

    /**
     * From the conversation's last update.
     */
    public static String format(ConversationDbModel conversation) {
        return format(conversation.getUpdatedAt().getTime());
    }

    /**
     * From the fling's creation time.
     */
    public static String format(FlingDbModel fling) {
        return format(fling.getCreatedAt().getMillis());
    }

    private static String format(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
