package com.elrovex.fling.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.app.services.XMPPService;
import com.elrovex.fling.features.authentication.AuthActivity;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.ChatMessageManager;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Chat (AREAS.md E) from the app's start, logged in, against the REST replacement and the stand-in
 * XMPP server (prosody on localhost:5222, stubs/xmpp/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FlingServer server;
    private Store.User me, ann;
    private ServiceController<XMPPService> service;

    /** Anna and me, logged in; Home open; the chat service that the app started, run by the host. */
    private HomeActivity start() throws Exception {
        server = AppRun.server();
        ann = server.store.createUser("ann@example.com", "secret12", "Anna", "ann", "1991-02-03", "female");
        me = AppRun.logIn("me@example.com", "secret12", "Mo", "mo");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(auth).getNextStartedActivity()).setup().get();
        // Robolectric answers FlingApp.doBindService's bind without a binder, so FlingApp starts
        // the service; the host runs that start.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!XMPPService.class.getName().equals(started.getComponent().getClassName()));
        service = Robolectric.buildService(XMPPService.class, started).create().startCommand(0, 1);
        AppRun.idleUntil(() -> service.get().getXMPPConnection() != null && service.get().getXMPPConnection().isAuthenticated());
        return home;
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** The device's network goes down or up, as the system broadcasts it. */
    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void serviceLogsInAndBannerFollowsTheConnection() throws Exception {
        HomeActivity home = start();
        assertTrue(ChatMessageManager.isConnected());
        assertEquals("mo@localhost/Android", service.get().getXMPPConnection().getUser());

        TextView banner = (TextView) home.findViewById(R.id.connection_status_label);
        network(false);
        AppRun.idleUntil(() -> !ChatMessageManager.isConnected());
        assertEquals(home.getString(R.string.chat_connection_no_internet), banner.getText().toString());
        assertTrue(banner.isShown());

        network(true);
        AppRun.idleUntil(() -> service.get().getXMPPConnection() != null && service.get().getXMPPConnection().isAuthenticated()
                && home.getString(R.string.chat_connection_connected).equals(banner.getText().toString()));
        assertTrue(ChatMessageManager.isConnected());
    }
}
