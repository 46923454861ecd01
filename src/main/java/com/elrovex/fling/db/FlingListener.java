package com.elrovex.fling.db;

import android.app.Activity;

import com.elrovex.fling.db.models.FlingDbModel;

import java.util.List;

import retrofit.RetrofitError;

/**
 * The public flings list: told of the flings EventBusRegistry stores and of the results of the
 * actions it runs on them. Called on the main thread.
 */
public interface FlingListener {

    Activity getHostActivity();

    /**
     * New flings, newest first, to show on top.
     */
    void addFlings(List<FlingDbModel> flings);

    /**
     * A fling of the user that could not be sent yet, kept to be sent later.
     */
    void updateFling(FlingDbModel fling);

    void postProgressState(boolean showProgress);

    /**
     * A kept fling was sent again, successfully or not.
     */
    void onFlingSent(FlingDbModel fling, boolean isSuccessfullySent);

    void onFlingDeleteResult(boolean success, FlingDbModel fling, RetrofitError error);

    void onFlingReportResult(boolean success, FlingDbModel fling);
}
