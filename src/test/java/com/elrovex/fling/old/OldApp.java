package com.elrovex.fling.old;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.SyncResult;
import android.os.Bundle;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.chat.ChatService2;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.network.models.RegistrationsOauthResponseModel;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;
import com.elrovex.fling.sync.SyncService;
import com.elrovex.fling.utils.SyncManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The older version's session: a user made on the server, signed in through the app's ApiClient (/api/v2). */
final class OldApp {

    private OldApp() {
    }

    /** The host runs the sync the app asked for: the sync service's adapter performs it. */
    static SyncResult sync() {
        Robolectric.buildService(SyncService.class).create();
        SyncResult result = new SyncResult();
        ReflectionHelpers.<AbstractThreadedSyncAdapter>getStaticField(SyncService.class, "syncAdapter").onPerformSync(
                new Account(SyncManager.ACCOUNT_NAME, SyncManager.ACCOUNT_TYPE), Bundle.EMPTY, SyncManager.AUTHORITY, null, result);
        return result;
    }

    static Store.User signIn(FlingServer server, String email, String firstName) throws Exception {
        AppRun.bindable(ChatService2.class);
        Store.User user = server.store.createUser(email, "secret1", firstName, null, "1990-01-01", "female");
        final RegistrationsOauthResponseModel[] session = new RegistrationsOauthResponseModel[1];
        ApiClient.signIn(email, "secret1", new Callback<RegistrationsOauthResponseModel>() {
            @Override
            public void success(RegistrationsOauthResponseModel model, Response response) {
                session[0] = model;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        AppRun.idleUntil(() -> session[0] != null);
        ApiClient.storeCredentials(RuntimeEnvironment.getApplication(), session[0]);
        return user;
    }
}
