package com.elrovex.fling.fragments;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;

import com.elrovex.fling.db.models.FlingDbModel;

import java.util.List;

/**
 * Loads the next page of stored public flings below the list: the 20 with an id lower than the
 * oldest one shown, or the 20 newest when nothing is shown yet. Newest first.
 */
public class OlderFlingsLoader extends AsyncTaskLoader<List<FlingDbModel>> {

    private static final String PAGE_SIZE = "20";

    private final Integer oldestFlingId;

    public OlderFlingsLoader(FragmentActivity activity, Integer oldestFlingId) {
        super(activity);
        this.oldestFlingId = oldestFlingId;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<FlingDbModel> loadInBackground() {
        if (oldestFlingId == null) {
            return FlingDbModel.find(FlingDbModel.class, null, null, null, "fling_id desc", PAGE_SIZE);
        }
        return FlingDbModel.find(FlingDbModel.class, "fling_id < ?",
                new String[]{String.valueOf(oldestFlingId)}, null, "fling_id desc", PAGE_SIZE);
    }
}
