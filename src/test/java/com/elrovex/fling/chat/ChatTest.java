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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.app.services.XMPPService;
import com.elrovex.fling.data.models.DBChatMessage;
import android.support.v4.app.Fragment;

import com.elrovex.fling.features.authentication.AuthActivity;
import com.elrovex.fling.features.chat.BlockExtension;
import com.elrovex.fling.features.chat.ChatFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.AuthManager;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Chat from the app's start, logged in, against the REST replacement and the stand-in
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
        // Frames come only as the clock is moved (until): unpaused, each frame's vsync moves the clock
        // itself, and the profile's endless new-messages pulse would keep idle() running for ever.
        ShadowChoreographer.setPaused(true);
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
        until(() -> service.get().getXMPPConnection() != null && service.get().getXMPPConnection().isAuthenticated());
        return home;
    }

    /** Runs the main looper a frame at a time, as time passes, until the condition holds; then one frame more (layout). */
    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (!condition.call() && System.currentTimeMillis() < end);
        assertTrue("timed out waiting for the app", condition.call());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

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

    /** The chat service ends; the process ends too (Glide keeps its one setup in a static, the open chat's listener is one). */
    @After
    public void tearDown() throws Exception {
        prosody("CONT");
        ChatMessageManager.removeMessageLister();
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
        until(() -> !ChatMessageManager.isConnected());
        assertEquals(home.getString(R.string.chat_connection_no_internet), banner.getText().toString());
        assertTrue(banner.isShown());

        network(true);
        until(() -> service.get().getXMPPConnection() != null && service.get().getXMPPConnection().isAuthenticated()
                && home.getString(R.string.chat_connection_connected).equals(banner.getText().toString()));
        assertTrue(ChatMessageManager.isConnected());
    }

    /** Profile page, then its conversations button: the conversations list. */
    private ListView openConversations(HomeActivity home) throws Exception {
        home.findViewById(R.id.activity_home_iv_nav_profile).performClick();
        until(() -> home.findViewById(R.id.go_to_conversations_button) != null);
        home.findViewById(R.id.go_to_conversations_button).performClick();
        until(() -> home.findViewById(R.id.conversations_listview) != null);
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

    /**
     * Anna and I follow each other; her "hi Mo", once prosody has handed it to the server, stands in
     * the conversations: tapping her row opens the chat, which shows it.
     */
    private View chatWithAnna(HomeActivity home) throws Exception {
        server.store.follow(me, ann);
        server.store.follow(ann, me);
        annSays("hi Mo");
        until(() -> server.store.messagesBetween(me, ann).size() == 1);
        tapRow(openConversations(home), "Anna");
        until(() -> chatScreen(home) != null && AppRun.visibleTexts(chatScreen(home)).contains("hi Mo"));
        return chatScreen(home);
    }

    /** The row of the list whose texts hold the text, tapped after a person's pause (showFragment drops screens opened within 1 s). */
    private void tapRow(ListView list, String text) throws Exception {
        until(() -> row(list, text) != null);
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
        until(() -> FlingApp.getDbHelper().getConversationDao().countOf() == 21);
        assertTrue(AppRun.visibleTexts(list).contains("User0"));

        server.store.addMessage(null, ann, me, "news", null);
        pullDown(home.findViewById(R.id.conversations_pull_container));
        until(() -> FlingApp.getDbHelper().getConversationDao().countOf() == 22 && list.isEnabled());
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
        until(() -> home.findViewById(R.id.chat_listview) != null);
        ListView chat = (ListView) home.findViewById(R.id.chat_listview);
        // The newest 20 from the server, oldest first, stored.
        until(() -> chat.getAdapter().getCount() > 20);
        assertEquals("m5", ((DBChatMessage) chat.getAdapter().getItem(1)).getBody());
        assertEquals("m24", ((DBChatMessage) chat.getAdapter().getItem(20)).getBody());
        assertEquals(20, FlingApp.getDbHelper().getChatMessageDao().countOf());

        // Scrolled to the top: the older page goes on top.
        chat.setSelection(0);
        until(() -> chat.getAdapter().getCount() > 25);
        assertEquals("m0", ((DBChatMessage) chat.getAdapter().getItem(1)).getBody());
        assertEquals(25, FlingApp.getDbHelper().getChatMessageDao().countOf());

        // Opened again, the history comes from the database.
        chatScreen(home).findViewById(R.id.toolbar_cancel).performClick();
        server.store.messages.clear();
        tapRow(list, "Anna");
        until(() -> ((ListView) home.findViewById(R.id.chat_listview)).getAdapter().getCount() > 20);
        assertEquals("m24", ((DBChatMessage) ((ListView) home.findViewById(R.id.chat_listview)).getAdapter().getItem(20)).getBody());
    }

    @Test
    public void sentMessageReachesTheOtherUserAndRepliesArriveLive() throws Exception {
        HomeActivity home = start();
        // Anna's client reads the colour element's text.
        ProviderManager.addExtensionProvider("color", "http://superfling.com/protocol/xmpp-color", new ExtensionElementProvider<DefaultExtensionElement>() {
            @Override
            public DefaultExtensionElement parse(org.xmlpull.v1.XmlPullParser parser, int depth) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
                DefaultExtensionElement color = new DefaultExtensionElement("color", "http://superfling.com/protocol/xmpp-color");
                color.setValue("color", parser.nextText());
                return color;
            }
        });

        View chat = chatWithAnna(home);
        ((EditText) chat.findViewById(R.id.chat_write_message)).setText("hello Anna");
        chat.findViewById(R.id.chat_write_send).performClick();
        until(() -> AppRun.visibleTexts(chat).contains("hello Anna") && !annGot.isEmpty());
        Message got = annGot.take();
        assertEquals("hello Anna", got.getBody());
        assertEquals("Mo", ((Nick) got.getExtension(Nick.NAMESPACE)).getName());
        assertEquals(me.color, ((DefaultExtensionElement) got.getExtension("color", "http://superfling.com/protocol/xmpp-color")).getValue("color"));
        // Acknowledged by the server: still SENT past the 2 s after which an unacknowledged one shows as sending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(DBChatMessage.STATE_SENT, (int) FlingApp.getDbHelper().getChatMessageDao().queryForChatMessage(got.getStanzaId()).getState());

        // Chat open: Anna's reply is shown there and stored as read.
        annSays("how are you?");
        until(() -> AppRun.visibleTexts(chat).contains("how are you?"));
        assertTrue(FlingApp.getDbHelper().getChatMessageDao().queryForAllUnreadChatMessages().isEmpty());

        // Chat closed, on the feed: the next one is stored unread and notified.
        chat.findViewById(R.id.toolbar_cancel).performClick();
        home.findViewById(R.id.activity_home_iv_nav_feed).performClick();
        until(() -> true);
        annSays("still there?");
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(nm).size() == 1);
        assertEquals("Anna", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString());
        assertEquals("still there?", FlingApp.getDbHelper().getChatMessageDao().queryForAllUnreadChatMessages().get(0).getBody());

        // Logged out and in again: the conversation and its history, as prosody handed them to the server.
        until(() -> server.store.messagesBetween(me, ann).size() == 4);
        assertTrue(server.store.messages.stream().anyMatch(m -> m.id().equals(got.getStanzaId()) && m.fromId() == me.id && m.toId() == ann.id));
        boolean[] out = new boolean[1];
        AuthManager.signOut(new Callback<Response>() {
            @Override
            public void success(Response body, Response response) {
                out[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        until(() -> out[0] && FlingApp.getDbHelper().getChatMessageDao().countOf() == 0);
        AppRun.signIn(me.email, me.password);
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, shadowOf(Robolectric.buildActivity(AuthActivity.class).setup().get()).getNextStartedActivity()).setup().get();
        tapRow(openConversations(again), "Anna");
        until(() -> chatScreen(again) != null && AppRun.visibleTexts(chatScreen(again)).containsAll(List.of("hi Mo", "hello Anna", "how are you?", "still there?")));
    }

    /** Signals the stand-in XMPP server's process. */
    private static void prosody(String signal) throws Exception {
        String pid = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/xmpp/prosody.pid"))).trim();
        new ProcessBuilder("kill", "-" + signal, pid).start().waitFor();
    }

    /** Taps the failed row's alert icon and picks the menu row (0 resend, 1 delete). */
    private static void failedRowMenu(View chat, String body, int which) throws Exception {
        ListView list = (ListView) chat.findViewById(R.id.chat_listview);
        until(() -> row(list, body) != null && row(list, body).findViewById(R.id.row_chat_message_icon).isShown());
        row(list, body).findViewById(R.id.row_chat_message_icon).performClick();
        pick(which);
    }

    @Test
    public void messageTheServerNeverTakesFailsThenResendsOrDeletes() throws Exception {
        HomeActivity home = start();
        View chat = chatWithAnna(home);

        // The server hangs: no ack within 15 s.
        prosody("STOP");
        for (String body : new String[]{"first", "second"}) {
            ((EditText) chat.findViewById(R.id.chat_write_message)).setText(body);
            chat.findViewById(R.id.chat_write_send).performClick();
            until(() -> true);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        until(() -> FlingApp.getDbHelper().getChatMessageDao().queryForEq("state", DBChatMessage.STATE_FAILED).size() == 2);
        until(() -> row((ListView) chat.findViewById(R.id.chat_listview), "first").findViewById(R.id.row_chat_message_icon).isShown());

        failedRowMenu(chat, "second", 1);
        until(() -> !AppRun.visibleTexts(chat).contains("second"));
        assertTrue(FlingApp.getDbHelper().getChatMessageDao().queryForEq("body", "second").isEmpty());

        // Resent, and taken once the server is back.
        failedRowMenu(chat, "first", 0);
        prosody("CONT");
        until(() -> FlingApp.getDbHelper().getChatMessageDao().queryForEq("body", "first").get(0).getState() == DBChatMessage.STATE_SENT
                && !row((ListView) chat.findViewById(R.id.chat_listview), "first").findViewById(R.id.row_chat_message_icon).isShown());
    }

    /** The latest dialog's list row, tapped. */
    private static void pick(int which) throws Exception {
        ListView menu = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        until(() -> menu.getChildCount() > which);
        menu.performItemClick(menu.getChildAt(which), which, which);
    }

    /** Edit mode on, the report button on the partner's row tapped, the first time's dialog confirmed: the reasons. */
    private static ListView report(HomeActivity home, String name) throws Exception {
        ListView list = (ListView) home.findViewById(R.id.conversations_listview);
        until(() -> row(list, name) != null);
        home.findViewById(R.id.toolbar_menu).performClick();
        until(() -> row(list, name).findViewById(R.id.conversation_row_report).isShown());
        Thread.sleep(1000);
        row(list, name).findViewById(R.id.conversation_row_report).performClick();
        until(() -> true);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        }
        until(() -> home.findViewById(R.id.fragment_report_lv_reasons) != null && ((ListView) home.findViewById(R.id.fragment_report_lv_reasons)).getChildCount() > 0);
        Thread.sleep(1000);
        return (ListView) home.findViewById(R.id.fragment_report_lv_reasons);
    }

    @Test
    public void deleteAndReportConversations() throws Exception {
        HomeActivity home = start();
        Store.User ben = server.store.createUser("ben@example.com", "secret12", "Ben", "ben", "1990-01-01", "male");
        Store.User cy = server.store.createUser("cy@example.com", "secret12", "Cy", "cy", "1990-01-01", "male");
        for (Store.User u : new Store.User[]{ann, ben, cy}) {
            server.store.addMessage(null, u, me, "hi from " + u.firstName, null);
        }
        ListView list = openConversations(home);
        tapRow(list, "Anna");
        until(() -> chatScreen(home) != null);
        // A person's second on the chat: its follow tooltip comes up (500 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chatScreen(home).findViewById(R.id.toolbar_menu).performClick();
        pick(0);
        until(() -> FlingApp.getDbHelper().getConversationDao().countOf() == 2 && server.store.messagesBetween(me, ann).isEmpty());

        ListView reasons = report(home, "Ben");
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        home.findViewById(R.id.fragment_report_bn_report).performClick();
        until(() -> server.store.reports.size() == 1 && FlingApp.getDbHelper().getConversationDao().countOf() == 1);
        assertEquals("ben@localhost", server.store.reports.get(0).target());
        assertTrue(server.store.reports.get(0).reason() != null);

        // The report closed every screen above Home: the list is opened again.
        Thread.sleep(1000);
        openConversations(home);
        reasons = report(home, "Cy");
        int other = reasons.getAdapter().getCount() - 1;
        reasons.performItemClick(reasons.getChildAt(other), other, other);
        until(() -> home.findViewById(R.id.fragment_report2_et_reason_text) != null);
        ((EditText) home.findViewById(R.id.fragment_report2_et_reason_text)).setText("spam bot");
        home.findViewById(R.id.fragment_report_bn_report2).performClick();
        until(() -> server.store.reports.size() == 2 && FlingApp.getDbHelper().getConversationDao().countOf() == 0);
        assertEquals("spam bot", server.store.reports.get(1).description());
    }

    /** The composer's closed text, or null when it is open. */
    private static String composerClosed(View chat) {
        TextView disabled = (TextView) chat.findViewById(R.id.chat_write_disabled);
        return disabled.isShown() ? disabled.getText().toString() : null;
    }

    /** Anna's block or unblock of me, as the app sends them. */
    private void annBlocks(String action) throws Exception {
        Message m = new Message("mo@localhost");
        m.addExtension(new BlockExtension(action));
        annsPhone.sendStanza(m);
    }

    @Test
    public void blockAndUnblockBothWaysGateTheComposer() throws Exception {
        HomeActivity home = start();
        View chat = chatWithAnna(home);
        assertEquals(null, composerClosed(chat));

        // I block Anna: her phone gets the block, the server keeps it (follows ended), the composer closes.
        chat.findViewById(R.id.toolbar_menu).performClick();
        pick(1);
        until(() -> server.store.blocked(me.id, ann.id) && !annGot.isEmpty());
        assertTrue(((BlockExtension) annGot.take().getExtension(BlockExtension.NAMESPACE)).isBlocked());
        assertFalse(server.store.follows(me.id, ann.id) || server.store.follows(ann.id, me.id));
        assertEquals(home.getString(R.string.chat_you_blocked), composerClosed(chat));

        // Unblocked: the server drops the block; with no follows left the composer stays closed.
        chat.findViewById(R.id.toolbar_menu).performClick();
        pick(1);
        until(() -> !server.store.blocked(me.id, ann.id));
        assertEquals(home.getString(R.string.chat_must_follow), composerClosed(chat));

        // Anna blocks me, then unblocks me.
        annBlocks(BlockExtension.ELEMENT_BLOCK);
        until(() -> home.getString(R.string.chat_blocked).equals(composerClosed(chat)));
        assertTrue(FlingApp.getDbHelper().getUserDao().queryForJid("ann@localhost").getBlockedMe());
        annBlocks(BlockExtension.ELEMENT_UNBLOCK);
        until(() -> home.getString(R.string.chat_must_follow).equals(composerClosed(chat)));
    }
}
