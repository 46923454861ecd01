/*
 * Runs three separate steps on each sync while a user is logged in: new public flings, deleted
 * flings, then conversations. The two fling steps send the stored Last-Modified time with the
 * request and store the answer's time under a preference key. The two paged steps save each page,
 * keep the next page's link in preferences before fetching it, and clear that link once a page has
 * none.
 */
package com.elrovex.fling.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.elrovex.fling.db.ConversationDbHelper;
import com.elrovex.fling.db.EventBusRegistry;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.network.FlingAPIInterface;
import com.elrovex.fling.network.models.ConversationsIndexResponseModel;
import com.elrovex.fling.network.models.FlingsDeletedIndexResponseModel;
import com.elrovex.fling.network.models.FlingsIndexResponseModel;
import com.elrovex.fling.utils.PreferenceUtils;

import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Brings the stored public flings and conversations up to date with the API: the flings received
 * and deleted since the last sync (If-Modified-Since the Last-Modified time of the last answer),
 * and all pages of the conversations. The link of the next page is kept while paging
 * (flings_next_ref, conv_next_ref), so an interrupted sync goes on where it stopped.
 */
public class FlingSyncAdapter extends AbstractThreadedSyncAdapter {

    public FlingSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Each step has its own try, so a failed or unchanged (304) flings step does not keep deleted
     * flings or conversations from syncing.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        // When no user is signed in, nothing is fetched and no error is counted.
        if (!ApiClient.isLoggedIn()) {
            return;
        }
        try {
            syncFlings();
        } catch (RetrofitError | IOException e) {
            failed(e, syncResult);
        }
        try {
            syncDeletedFlings();
        } catch (RetrofitError | IOException e) {
            failed(e, syncResult);
        }
        try {
            syncConversations();
        } catch (RetrofitError e) {
            failed(e, syncResult);
        }
    }

    /**
     * A 304 answer means nothing changed since the last sync; anything else is a failed step.
     */
    private void failed(Exception e, SyncResult syncResult) {
        // Only an HTTP 304 is passed over; network errors, read failures and other statuses are
        // printed and counted. A nonzero numIoExceptions makes the framework treat the run as a
        // soft error.
        if (!(e instanceof RetrofitError) || ((RetrofitError) e).getResponse() == null
                || ((RetrofitError) e).getResponse().getStatus() != 304) {
            e.printStackTrace();
            syncResult.stats.numIoExceptions++;
        }
    }

    private <T> T read(Response response, Class<T> type) throws IOException {
        // Parses the raw body as UTF-8 JSON with the app's Gson. The fling steps take raw
        // Responses so that the headers stay available for Last-Modified.
        return ApiClient.getGson().fromJson(new InputStreamReader(response.getBody().in(), "UTF-8"), type);
    }

    private void syncFlings() throws IOException {
        Context context = getContext();
        FlingAPIInterface api = ApiClient.getApi();
        String lastModified = PreferenceUtils.getString(context, "last_modified_public_flings");
        String next = PreferenceUtils.getString(context, "flings_next_ref");
        // A saved link means an earlier sync stopped partway, so paging resumes from that page
        // instead of the first.
        Response response = next == null
                ? api.getFlings(ApiClient.getToken(), lastModified)
                : api.getFlings(next, ApiClient.getToken(), lastModified);
        // The Last-Modified time is stored only when paging starts from the first page, right
        // after it arrives and before any page is saved.
        if (next == null) {
            EventBusRegistry.storeLastModified(context, response, "last_modified_public_flings");
        }
        while (true) {
            FlingsIndexResponseModel page = read(response, FlingsIndexResponseModel.class);
            EventBusRegistry.saveReceived(page.getFlings());
            // A page without meta counts as the last page.
            next = page.getMeta() != null ? page.getMeta().getNextHref() : null;
            if (next == null) {
                PreferenceUtils.remove(context, "flings_next_ref");
                return;
            }
            // The link is saved before the request, so if that request or its parsing throws, the
            // next sync restarts at that page. For example, with three pages, the link to page 2
            // is saved, then the link to page 3, then page 3 has no link and the saved link is
            // removed.
            PreferenceUtils.putString(context, "flings_next_ref", next);
            response = api.getFlings(next, ApiClient.getToken(), lastModified);
        }
    }

    private void syncDeletedFlings() throws IOException {
        Context context = getContext();
        Response response = ApiClient.getApi().getDeletedFlings(ApiClient.getToken(),
                PreferenceUtils.getString(context, "last_modified_deleted_public_flings"));
        FlingsDeletedIndexResponseModel deleted = read(response, FlingsDeletedIndexResponseModel.class);
        for (Integer flingId : deleted.getFlings()) {
            FlingDbModel.deleteAll(FlingDbModel.class, "FLING_ID = ?", String.valueOf(flingId));
        }
        // Stored only after every deletion has run, so a failure before it keeps the old time and
        // the next sync asks again from then.
        EventBusRegistry.storeLastModified(context, response, "last_modified_deleted_public_flings");
    }

    private void syncConversations() {
        Context context = getContext();
        FlingAPIInterface api = ApiClient.getApi();
        // Conversations are not conditional: a fresh sync pages through all of them from the first
        // page.
        String next = PreferenceUtils.getString(context, "conv_next_ref");
        ConversationsIndexResponseModel page = next == null
                ? api.getConversations(ApiClient.getToken())
                : api.getConversations(next, ApiClient.getToken());
        while (true) {
            for (ConversationsIndexResponseModel.Conversation conversation : page.getConversations()) {
                ConversationDbHelper.save(conversation);
            }
            next = page.getMeta() != null ? page.getMeta().getNextHref() : null;
            if (next == null) {
                PreferenceUtils.remove(context, "conv_next_ref");
                return;
            }
            PreferenceUtils.putString(context, "conv_next_ref", next);
            page = api.getConversations(next, ApiClient.getToken());
        }
    }
}
