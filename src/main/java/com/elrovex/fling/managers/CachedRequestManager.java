/*
 * Replays HTTP requests that were stored in the database after failing, then uploads again the
 * flings that the fling DAO reports as unsent. executeCachedRequests runs both steps on one
 * background thread and uses a static flag so that a call made during a run does nothing. Each
 * stored request is sent synchronously with OkHttp, carrying FlingApi's current token, and its row
 * is deleted only when the server answers with a success status. An IO or SQL error leaves the row
 * in place for a later run. CachingCallback writes the rows this class reads.
 */
package com.elrovex.fling.managers;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.dao.CacheRequestDao;
import com.elrovex.fling.data.dao.FlingDao;
import com.elrovex.fling.data.models.DBCachedRequest;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.network.api.FlingApi;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class CachedRequestManager {

    private static String TAG = CachedRequestManager.class.getSimpleName();
    /**
     * Created on first use by getClient and shared by every replayed request.
     */
    private static OkHttpClient client;
    /**
     * Set on the calling thread and cleared by the worker thread when its run ends.
     */
    private static boolean isRunning = false;



    public static void executeCachedRequests() {
        // A call made while a run is in progress returns at once without queueing a second run.
        if (!isRunning) {
            isRunning = true;
            // The DAOs are fetched on the calling thread and then used inside the worker thread.
            final CacheRequestDao cachedRequestDao = FlingApp.getDbHelper().getCachedRequestDao();
            final FlingDao flingDao = FlingApp.getDbHelper().getFlingDao();
            new Thread(() -> {
                // Stored requests are replayed first, one by one in list order, before any unsent
                // fling is uploaded.
                List<DBCachedRequest> cachedRequestList = cachedRequestDao.queryForAll();
                for(DBCachedRequest cachedRequest : cachedRequestList) {
                    executeRequest(cachedRequest);

                }
                List<DBFling> unsentFlingList = flingDao.queryForUnsent();

                for (DBFling fling: unsentFlingList) {
                    // The comparison is exact and case-sensitive, so only a type of exactly "Text"
                    // takes the text upload and every other type goes through the media upload.
                    if (!fling.getMedia().getType().equals("Text")){
                        FlingManager.uploadMediaFling(fling);
                    } else {
                        FlingManager.uploadTextFling(fling);
                    }
                }
                // Cleared at the end of the worker so a later call can start a new run.
                isRunning = false;
            }).start();
        }
    }

    // http method codes: 1 = POST, 2 = PUT, 3 = DELETE
    private static void executeRequest(DBCachedRequest cachedRequest) {

        // A method code outside 1 to 3 matches no case, so that row is neither sent nor deleted.
        switch (cachedRequest.getHttpMethod()) {
            case 1:
                try {
                    post(cachedRequest.getUrl(), cachedRequest.getBody());
                    // Reached only when post returned without throwing, that is on a success
                    // status, so a failed replay keeps its row.
                    FlingApp.getDbHelper().getCachedRequestDao().delete(cachedRequest);
                } catch (IOException | SQLException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    put(cachedRequest.getUrl(), cachedRequest.getBody());
                    FlingApp.getDbHelper().getCachedRequestDao().delete(cachedRequest);

                } catch (IOException | SQLException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    delete(cachedRequest.getUrl());
                    FlingApp.getDbHelper().getCachedRequestDao().delete(cachedRequest);
                } catch (IOException | SQLException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private static void put(String url, String body) throws IOException {
        Request request = new Request.Builder()
                .addHeader("Authorization", FlingApi.getToken())
                .url(url)
                .put(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
        try {
            // Blocks the worker thread. The body is closed before the status check to release the
            // connection. A non-success status becomes an IOException, and the catch wraps it like
            // any other IOException. For example, a 500 reply throws, is rethrown here and is
            // caught by executeRequest, which keeps the row.
            Response response = getClient().newCall(request).execute();
            response.body().close();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
        } catch (IOException e) {
            throw new IOException("Unexpected code " + e.getMessage());
        }
    }

    private static void delete(String url) throws IOException {
        Request request = new Request.Builder()
                .addHeader("Authorization", FlingApi.getToken())
                .url(url)
                .delete()
                .build();
        try {
            // Same send, close, check and rethrow steps as put, with no request body.
            Response response = getClient().newCall(request).execute();
            response.body().close();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
        } catch (IOException e) {
            throw new IOException("Unexpected code " + e.getMessage());
        }
    }

    private static void post(String url, String body) throws IOException {
        Request request = new Request.Builder()
                .addHeader("Authorization", FlingApi.getToken())
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
        try {
            // Same send, close, check and rethrow steps as put, using POST.
            Response response = getClient().newCall(request).execute();
            response.body().close();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
        } catch (IOException e) {
            throw new IOException("Unexpected code " + e.getMessage());
        }
    }

    public static OkHttpClient getClient() {
        // Creates the client on the first call and returns the same instance afterwards.
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
