/*
 * A Retrofit callback that ignores success and, on failure, stores the request's URL, method code
 * and body as a DBCachedRequest row so CachedRequestManager can replay it later. The method code
 * follows CachedRequestManager's scheme: 1 is POST, 2 is PUT and 3 is DELETE.
 */
package com.elrovex.fling.managers;

import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBCachedRequest;
import com.elrovex.fling.network.api.FlingApi;

import java.sql.SQLException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CachingCallback<T> implements Callback<T> {

    private static final String TAG = CachingCallback.class.getSimpleName();
    private int httpMethod;
    /**
     * Stays null when the one-argument constructor is used.
     */
    private Object body;

    public CachingCallback(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    public CachingCallback(int httpMethod, Object body) {
        this.httpMethod = httpMethod;
        this.body = body;
    }

    @Override
    public void success(T t, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {
        // A failure that carries no URL is not stored, since there would be nothing to replay.
        if (error.getUrl() != null) {
            DBCachedRequest dbCachedRequest = new DBCachedRequest();
            dbCachedRequest.setUrl(error.getUrl());
            dbCachedRequest.setHttpMethod(httpMethod);
            // Written with the API's Gson, so the replayed body has the API's key names.
            dbCachedRequest.setBody(FlingApi.getGson().toJson(body));
            try {
                FlingApp.getDbHelper().getCachedRequestDao().create(dbCachedRequest);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
