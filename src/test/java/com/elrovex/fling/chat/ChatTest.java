package com.elrovex.fling.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.app.services.XMPPService;
import com.elrovex.fling.data.models.DBChatMessage;
import android.support.v4.app.Fragment;

import com.elrovex.fling.features.authentication.AuthActivity;
import com.elrovex.fling.features.chat.ChatFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.ChatMessageManager;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.nick.packet.Nick;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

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
    private com.elrovex.fling.features.chat.modifications.XMPPTCPConnection annsPhone;
    private final LinkedBlockingQueue<Message> annGot = new LinkedBlockingQueue<>();

    /** Anna and me, logged in; Home open; the chat service that the app started, run by the host. */
    private HomeActivity start() throws Exception {
        server = AppRun.server();
        ann = server.store.createUser("ann@example.com", "secret12", "Anna", "ann", "1991-02-03", "female");
        me = AppRun.logIn("me@example.com", "secret12", "Mo", "mo");
        // location is on, so no location prompt covers the pages (nor holds off the next screen for a second)
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(auth).getNextStartedActivity()).setup().get();
        annsPhone = connect(ann);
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

    /** The chat service ends; the process ends too (Glide keeps its one setup in a static). */
    /**
     * Another user's phone: a connection made as XMPPService makes it, logged in with a token the
     * server issued. Made before the app's own, which ChatMessageManager then takes as the last one.
     */
    private com.elrovex.fling.features.chat.modifications.XMPPTCPConnection connect(Store.User user) throws Exception {
        com.elrovex.fling.features.chat.modifications.XMPPTCPConnection c = new com.elrovex.fling.features.chat.modifications.XMPPTCPConnection(
                XMPPTCPConnectionConfiguration.builder().setUsernameAndPassword(user.username, server.store.issueToken(user))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).setServiceName("localhost").setResource("Android").setHost("localhost").build());
        c.setUseStreamManagement(true);
        c.addAsyncStanzaListener(stanza -> annGot.add((Message) stanza), MessageTypeFilter.NORMAL_OR_CHAT);
        c.connect().login();
        return c;
    }

    /** Anna's message to me, with her nick, as the app sends them. */
    private void annSays(String body) throws Exception {
        Message m = new Message("mo@localhost", body);
        m.setType(Message.Type.chat);
        m.addExtension(new Nick("Anna"));
        annsPhone.sendStanza(m);
    }

    @After
    public void tearDown() throws Exception {
        if (annsPhone != null) {
            annsPhone.disconnect();
        }
        FlingApp.doUnbindAndEndService();
        if (service != null) {
            service.destroy();
        }
        AppRun.endProcess();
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

    /** Profile page, then its conversations button: the conversations list. */
    private ListView openConversations(HomeActivity home) throws Exception {
        home.findViewById(R.id.activity_home_iv_nav_profile).performClick();
        AppRun.idleUntil(() -> home.findViewById(R.id.go_to_conversations_button) != null);
        home.findViewById(R.id.go_to_conversations_button).performClick();
        AppRun.idleUntil(() -> home.findViewById(R.id.conversations_listview) != null);
        return (ListView) home.findViewById(R.id.conversations_listview);
    }

    /** The open chat's view. */
    private static View chatScreen(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment && f.isResumed()) {
                return f.getView();
            }
        }
        return null;
    }

    /** The row of the list whose texts hold the text, tapped after a person's pause (showFragment drops screens opened within 1 s). */
    private void tapRow(ListView list, String text) throws Exception {
        AppRun.idleUntil(() -> row(list, text) != null);
        Thread.sleep(1000);
        row(list, text).performClick();
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger drags the view down by 300 px and lets go. */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 310; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 310, 0));
    }

    @Test
    public void conversationsSyncAllPagesAndPullRefreshes() throws Exception {
        HomeActivity home = start();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 21; i++) {
            Store.User u = server.store.createUser("u" + i + "@example.com", "secret12", "User" + i, "user" + i, "1990-01-01", "male");
            server.store.addMessage(null, u, me, "hello " + i, new Date(now - 60000 - i * 1000));
        }
        ListView list = openConversations(home);
        AppRun.idleUntil(() -> FlingApp.getDbHelper().getConversationDao().countOf() == 21);
        assertTrue(AppRun.visibleTexts(list).contains("User0"));

        server.store.addMessage(null, ann, me, "news", null);
        pullDown(home.findViewById(R.id.conversations_pull_container));
        AppRun.idleUntil(() -> FlingApp.getDbHelper().getConversationDao().countOf() == 22 && list.isEnabled());
        assertEquals("Anna", ((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.row_conversations_author)).getText().toString());
    }

    @Test
    public void chatShowsHistoryWithOlderPagesOnTop() throws Exception {
        HomeActivity home = start();
        server.store.follow(me, ann);
        server.store.follow(ann, me);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 25; i++) {
            server.store.addMessage(null, i % 2 == 0 ? ann : me, i % 2 == 0 ? me : ann, "m" + i, new Date(now - 100000 + i * 1000));
        }
        ListView list = openConversations(home);
        tapRow(list, "Anna");
        AppRun.idleUntil(() -> home.findViewById(R.id.chat_listview) != null);
        ListView chat = (ListView) home.findViewById(R.id.chat_listview);
        // The newest 20 from the server, oldest first, stored.
        try { AppRun.idleUntil(() -> chat.getAdapter().getCount() > 20); } catch (AssertionError e) { System.out.println("DBG " + chat.getAdapter().getCount() + " db " + FlingApp.getDbHelper().getChatMessageDao().countOf() + " conv " + FlingApp.getDbHelper().getConversationDao().queryForAll().get(0).getNextHrefForLoadingArchive()); throw e; }
        assertEquals("m5", ((DBChatMessage) chat.getAdapter().getItem(1)).getBody());
        assertEquals("m24", ((DBChatMessage) chat.getAdapter().getItem(20)).getBody());
        assertEquals(20, FlingApp.getDbHelper().getChatMessageDao().countOf());

        // Scrolled to the top: the older page goes on top.
        chat.setSelection(0);
        AppRun.idleUntil(() -> chat.getAdapter().getCount() > 25);
        assertEquals("m0", ((DBChatMessage) chat.getAdapter().getItem(1)).getBody());
        assertEquals(25, FlingApp.getDbHelper().getChatMessageDao().countOf());

        // Opened again, the history comes from the database.
        chatScreen(home).findViewById(R.id.toolbar_cancel).performClick();
        server.store.messages.clear();
        tapRow(list, "Anna");
        AppRun.idleUntil(() -> ((ListView) home.findViewById(R.id.chat_listview)).getAdapter().getCount() > 20);
        assertEquals("m24", ((DBChatMessage) ((ListView) home.findViewById(R.id.chat_listview)).getAdapter().getItem(20)).getBody());
    }

}
