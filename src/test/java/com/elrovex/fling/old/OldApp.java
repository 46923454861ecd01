package com.elrovex.fling.old;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.chat.ChatConnection;
import com.elrovex.fling.chat.ChatService2;
import com.elrovex.fling.gcm.GcmIntentService;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.network.models.RegistrationsOauthResponseModel;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;
import com.elrovex.fling.sync.SyncService;
import com.elrovex.fling.utils.SyncManager;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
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

    /** A push, as Play Services hands it to the app's receiver; the host runs the service that the receiver starts. */
    static void push(Intent push) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!GcmIntentService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
    }

    /** The device has a position fix (the older screens send it with a sign-up and a profile change). */
    static void locate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
    }

    /** A finger on the row at x, as a person's touch. */
    static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
    }

    /** A finger swipes the row right by the distance, then lifts. */
    static void swipe(View front, int distance) {
        touch(front, MotionEvent.ACTION_DOWN, 10);
        touch(front, MotionEvent.ACTION_MOVE, 40);
        touch(front, MotionEvent.ACTION_MOVE, distance);
        touch(front, MotionEvent.ACTION_MOVE, distance + 10);
        touch(front, MotionEvent.ACTION_UP, distance + 10);
    }

    /** The chat service the sign-in binds (made by the host on the bind). */
    static ChatService2 chat;

    static Store.User signIn(FlingServer server, String email, String firstName) throws Exception {
        chat = AppRun.bindable(ChatService2.class);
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

    /** The host runs the start of the chat service that the bind asked for; it logs in to the XMPP server. */
    static void startChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.idleUntil(() -> FlingApplication.chatService != null);
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!ChatService2.class.getName().equals(start.getComponent().getClassName()));
        chat.onStartCommand(start, 0, 1);
        AppRun.idleUntil(OldApp::chatLoggedIn);
    }

    /** This test's chat service has logged in (not a connection that an earlier test's service still holds). */
    static boolean chatLoggedIn() {
        return chat.getConnection() != null && chat.getConnection().isAuthenticated() && ChatConnection.isConnected();
    }

    /** The app lets its chat service go and the host ends it; returns once the service's thread has closed the connection and ended. */
    static void endChat() throws Exception {
        ((FlingApplication) RuntimeEnvironment.getApplication()).stopChatService();
        chat.onDestroy();
        Thread thread = ReflectionHelpers.<Looper>getField(chat, "looper").getThread();
        thread.join(30000);
        if (thread.isAlive()) {
            throw new AssertionError("the chat service did not end");
        }
    }

    /** Another user's phone (or another of the user's own): a plain connection to the XMPP server, logged in with a token the server issued. */
    static XMPPTCPConnection phone(FlingServer server, Store.User user, StanzaListener listener) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user.jid.split("@")[0], server.store.issueToken(user))
                .setServiceName("localhost").setHost("localhost").setResource("phone").build());
        c.addAsyncStanzaListener(listener, MessageTypeFilter.NORMAL_OR_CHAT);
        c.connect().login();
        return c;
    }
}
