/*
 * Runs the app's services the way Android would, for a user logged in through AuthActivity. Before
 * each test, a fresh server and login are made; the app's process is ended before the class and
 * after each test so no state carries over. Tests open HomeActivity, then either take the service
 * starts the app queued and run them with runStarted, or start a service directly with push. They
 * then wait until the server's Store, the Remember preferences, the notification manager or the
 * local fling feeds show the result.
 */
package com.elrovex.fling.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.app.services.FlingsFetchService;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.features.authentication.AuthActivity;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.network.gcm.FlingGcmListenerService;
import com.elrovex.fling.network.gcm.FlingInstanceIDListenerService;
import com.elrovex.fling.network.gcm.RegisterGCMTokenToServer;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;
import com.tumblr.remember.Remember;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.stream.Collectors;

/** Services and push, run by the host as Android would, for a user logged in from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesTest {

    private FlingServer server;
    private Store.User me;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        me = AppRun.logIn("jo@example.com", "secret1", "Jo", "jo");
    }

    @BeforeClass
    public static void endEarlierProcess() throws Exception {
        // Ends any app process left over from earlier test classes before the first test.
        AppRun.endProcess();
    }

    /** Closes the screen, so that it leaves the event bus, and ends the app's process. */
    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Runs only when the test opened the screen.
            controller.pause().stop().destroy();
        }
        // Ends the process after every test, whether or not the screen was opened.
        AppRun.endProcess();
    }

    private HomeActivity home() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // HomeActivity is built from the intent AuthActivity started, as at a logged-in app start.
        controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(auth).getNextStartedActivity()).setup();
        return controller.get();
    }

    /** Runs the starts the app has asked of the service so far, in one instance, as the host does. */
    private <T extends Service> void runStarted(Class<T> type) {
        // Takes every queued service start off the app's queue. Only the starts for this type are
        // run, all in one created instance with startIds 1, 2 and so on; starts for other services
        // are dropped.
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> service = Robolectric.buildService(type).create();
        int startId = 0;
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    @Test
    public void deviceTokenRegisteredAndRegisteredAgainOnRefresh() throws Exception {
        home();
        runStarted(RegisterGCMTokenToServer.class);
        // Registration is done once the token is saved under gcm_id.
        AppRun.idleUntil(() -> Remember.getString("gcm_id", null) != null);
        String token = Remember.getString("gcm_id", null);
        // The server's device table maps the saved token to me.
        assertEquals((Integer) me.id, server.store.androidDevices.get(token));

        // Play services replaces the device's token and tells the app.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.iid.tokens", Context.MODE_PRIVATE).edit().clear().commit();
        // The refresh callback removes the old token from the server and queues registration
        // again, which runStarted then runs.
        Robolectric.buildService(FlingInstanceIDListenerService.class).create().startCommand(0, 1);
        AppRun.idleUntil(() -> !server.store.androidDevices.containsKey(token));
        runStarted(RegisterGCMTokenToServer.class);
        AppRun.idleUntil(() -> Remember.getString("gcm_id", null) != null);
        assertNotEquals(token, Remember.getString("gcm_id", null));
        assertEquals((Integer) me.id, server.store.androidDevices.get(Remember.getString("gcm_id", null)));
    }

    private void push(String type, String alert) {
        // Each push builds its own intent and a new listener service, carrying the sender, a
        // payload with only a type, and the alert text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlingGcmListenerService.class);
        intent.putExtra("from", "sender");
        intent.putExtra("payload", "{\"type\":\"" + type + "\"}");
        intent.putExtra("alert", alert);
        Robolectric.buildService(FlingGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private static String text(NotificationManager notifications, int id) {
        // Reads the body text of the posted notification with that id.
        return shadowOf(notifications).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void pushesReachTheirScreensOrTheNotificationBar() throws Exception {
        HomeActivity home = home();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With the feed page open, a new-fling push shows the feed's indicator and posts no
        // notification.
        home.findViewById(R.id.activity_home_iv_nav_feed).performClick();
        View moreFlings = home.getFeedFragment().getView().findViewById(R.id.indicator_more_flings);
        push("new_fling_recieved", "New flings");
        AppRun.idleUntil(() -> moreFlings.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(notifications).getNotification(1));

        Store.User kim = server.store.createUser("kim@example.com", "secret1", "Kim", "kim", "1990-01-01", "female");
        server.store.follow(kim, me);
        View newFollowers = home.findViewById(R.id.profile_header_new_followers_indicator);
        push("follower", "Kim follows you");
        // A follower push updates the indicator, the stored followers count of 1 (matching the
        // Store's one follower) and the notification bar together.
        AppRun.idleUntil(() -> newFollowers.getVisibility() == View.VISIBLE && Remember.getInt("CURRENT_USER_FOLLOWERS_COUNT", 0) == 1
                && shadowOf(notifications).getNotification(2) != null);
        assertEquals("Kim follows you", text(notifications, 2));

        push("reaction", "Kim reacted");
        // The reaction push is posted under its own id.
        AppRun.idleUntil(() -> shadowOf(notifications).getNotification(4) != null);
        // each notification opens the app when tapped, also after another one was tapped
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (int id : new int[] {2, 4}) {
            shadowOf(notifications).getNotification(id).contentIntent.send();
            assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        push("weekly_digest", "Your week");
        // The weekly digest is posted under a separate id, with the alert as its text.
        AppRun.idleUntil(() -> shadowOf(notifications).getNotification(99) != null);
        assertEquals("Your week", text(notifications, 99));
    }

    @Test
    public void fetchServiceFillsWorldAndFollowingFeeds() throws Exception {
        Store.User lou = server.store.createUser("lou@example.com", "secret1", "Lou", "lou", "1990-01-01", "female");
        Store.User max = server.store.createUser("max@example.com", "secret1", "Max", "max", "1990-01-01", "male");
        // Jo follows only Lou, so the world feed should hold both flings and the following feed
        // only Lou's.
        server.store.follow(me, lou);
        Store.Media text = server.store.newMedia();
        text.type = "Text";
        text.text = "hi";
        Store.Fling fromLou = server.store.createFling(lou, text);
        Store.Fling fromMax = server.store.createFling(max, text);
        home();
        runStarted(FlingsFetchService.class);
        // Feed 0 is the world feed and feed 1 the following feed, as the assertions below use
        // them.
        AppRun.idleUntil(() -> FlingManager.getLocalFlingFeed(0).size() == 2 && FlingManager.getLocalFlingFeed(1).size() == 1);
        List<Integer> world = FlingManager.getLocalFlingFeed(0).stream().map(DBFling::getId).collect(Collectors.toList());
        assertTrue(world.contains(fromLou.id) && world.contains(fromMax.id));
        assertEquals((Integer) fromLou.id, FlingManager.getLocalFlingFeed(1).get(0).getId());
    }
}
