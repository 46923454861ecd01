package com.elrovex.fling.fragments;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;

import com.elrovex.fling.db.models.FlingDbModel;

import java.util.List;

/**
 * Loads the stored public flings newer than the newest one shown (all of them when nothing is
 * shown yet), newest first, to be put on top of the list.
 */
public class NewerFlingsLoader extends AsyncTaskLoader<List<FlingDbModel>> {

    private final Integer newestFlingId;

    public NewerFlingsLoader(FragmentActivity activity, Integer newestFlingId) {
        super(activity);
        this.newestFlingId = newestFlingId;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<FlingDbModel> loadInBackground() {
        if (newestFlingId == null) {
            return FlingDbModel.find(FlingDbModel.class, null, null, null, "fling_id desc", null);
        }
        return FlingDbModel.find(FlingDbModel.class, "fling_id > ?",
                new String[]{String.valueOf(newestFlingId)}, null, "fling_id desc", null);
    }
}
