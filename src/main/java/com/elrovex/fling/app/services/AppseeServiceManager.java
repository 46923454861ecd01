package com.elrovex.fling.app.services;

import com.elrovex.fling.data.models.AppSeeShouldStartValue;
import com.elrovex.fling.network.api.FlingApi;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * use to load appsee configuration from our api.
 * <p/>
 * Callers registered before the api answered are notified once the answer arrives.
 */
public class AppseeServiceManager {

    /**
     * Null means the api has not answered yet; callers arriving meanwhile are queued.
     */
    static Boolean shouldUse = null;
    private static List<AppseeCallback> callbacks = new ArrayList<>();

    /**
     * use this Method to use appsee after init() only!.
     */
    public static void shouldStartAppsee(AppseeCallback callback) {
        if (shouldUse == null) callbacks.add(callback);
        else callback.shouldUse(shouldUse);
    }

    /**
     * call this first.
     */
    public static void init() {
        FlingApi.shouldUseAppsee(new Callback<AppSeeShouldStartValue>() {
            @Override
            public void success(AppSeeShouldStartValue appSeeShouldStartValue, Response response) {
                // Rolled once per init: a server value of 0.25 enables Appsee for roughly a
                // quarter of the app instances that run init.
                shouldUse = Math.random() < appSeeShouldStartValue.getValue();
                if (callbacks.size() > 0) {
                    for (AppseeCallback callback : callbacks) callback.shouldUse(shouldUse);
                    callbacks.clear();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request counts as a no; callers arriving afterwards get false at once.
                AppseeServiceManager.shouldUse = false;
                for (AppseeCallback callback : callbacks) callback.shouldUse(false);
                callbacks.clear();
            }
        });
    }

    /**
     * The interface to react after init() has had time to ask the server.
     */
    public interface AppseeCallback {
        void shouldUse(boolean use);
    }
}
