package com.elrovex.fling.fragments;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;

import com.elrovex.fling.db.models.ConversationDbModel;

import java.util.List;

/**
 * Loads the next page of stored conversations, most recently updated first: the 20 updated
 * before the given time, or the 20 newest when the time is -1 (nothing loaded yet).
 */
public class ConversationsLoader extends AsyncTaskLoader<List<ConversationDbModel>> {

    private static final String PAGE_SIZE = "20";

    private final long updatedBefore;

    public ConversationsLoader(FragmentActivity activity, long updatedBefore) {
        super(activity);
        this.updatedBefore = updatedBefore;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<ConversationDbModel> loadInBackground() {
        if (updatedBefore == -1L) {
            return ConversationDbModel.find(ConversationDbModel.class, null, null, null, "updated_at desc", PAGE_SIZE);
        }
        return ConversationDbModel.find(ConversationDbModel.class, "updated_at < ?",
                new String[]{String.valueOf(updatedBefore)}, null, "updated_at desc", PAGE_SIZE);
    }
}
