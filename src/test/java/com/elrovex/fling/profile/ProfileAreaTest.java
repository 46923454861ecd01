/*
 * Drives the logged-in app end to end under Robolectric against the FlingServer's Store. Each test
 * calls logIn, writes users, flings, follows and notifications straight into the Store, and then
 * calls startHome to open HomeActivity the way the app's start does. It then taps, scrolls and
 * pulls on real views, and idleUntil runs the main looper until the screen, the local database or
 * the Store shows the expected result. The Store is shared between the test thread and the
 * server's request handling, so the test sometimes holds its lock to stall or order the server's
 * work. logIn must run before user, image or startHome, because those read s.
 */
package com.elrovex.fling.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.app.services.XMPPService;
import com.elrovex.fling.features.authentication.AuthActivity;
import com.elrovex.fling.features.chat.ConversationsFragment;
import com.elrovex.fling.features.profile.OtherProfileFragment;
import com.elrovex.fling.features.settings.SettingsActivity;
import com.elrovex.fling.features.settings.SettingsWebViewFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.MonthView;

import com.tumblr.remember.Remember;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Notifications, own profile and followers, another user's profile and settings, from the app's
 * start, logged in, against the server replacement. Other users act through the server
 * (and, for the notification message, through their own XMPP client).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileAreaTest {

    /**
     * Set by logIn for each test; s is this server's Store, which the tests write into directly so
     * that the app later fetches the data over its API.
     */
    private FlingServer server;
    private Store s;
    /**
     * The account the app is logged in as, also the receiver of every notification and follow that
     * the tests seed.
     */
    private Store.User me;
    /**
     * Created in startHome before home, and destroyed in end only when home was set.
     */
    private ServiceController<XMPPService> xmpp;
    private ActivityController<HomeActivity> home;

    /** The screen and the chat service end with the test, so no later test gets their events. */
    @After
    public void end() {
        if (home != null) {
            // The lifecycle steps run in order so the activity unregisters what it registered
            // before the service it bound to is destroyed.
            home.pause().stop().destroy();
            xmpp.destroy();
        }
    }

    /**
     * Runs first in every test, since user, image and startHome all depend on s and me.
     */
    private void logIn() throws Exception {
        server = AppRun.server();
        s = server.store;
        me = AppRun.logIn("mia@example.com", "secret12", "Mia", "mia");
    }

    /**
     * The app's start, logged in: AuthActivity hands over to HomeActivity. The host gives bound
     * services no binder nor start, so FileDownloader's and the chat's services are bound to the
     * services themselves, and the chat service started, as a device does.
     */
    private HomeActivity startHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each of the two FileDownloader service classes is created, and its binder is registered
        // under its component name, so the app's bindService calls get a connected binder and not
        // nothing.
        for (Class<? extends Service> c : Arrays.asList(FileDownloadService.SeparateProcessService.class,
                FileDownloadService.SharedMainProcessService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c),
                    Robolectric.buildService(c).create().get().onBind(new Intent(app, c)));
        }
        // location is on, so no location prompt covers the pages
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The chat service is created and its binder registered before any activity is built, so
        // HomeActivity's bind to it succeeds during setup.
        xmpp = Robolectric.buildService(XMPPService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPService.class), xmpp.get().onBind(null));
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Built from the intent AuthActivity started, so HomeActivity gets the same extras it
        // would get when the app starts logged in.
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(auth).getNextStartedActivity()).setup();
        // The start comes after the activity is set up and uses startId 1; the chat connection
        // then logs in, which the notification test waits for.
        xmpp.startCommand(0, 1);
        return home.get();
    }

    private Store.User user(String name) {
        return s.createUser(name + "@example.com", "secret12", name, name.toLowerCase(), "1991-02-03", "female");
    }

    /**
     * Each call makes a new Store media of type Image, so every fling or reaction gets its own
     * media record.
     */
    private Store.Media image() {
        Store.Media m = s.newMedia();
        m.type = "Image";
        m.url = "http://localhost:8080/media/none.jpg";
        return m;
    }

    /** The screens take one transition a second (BaseActivity.showFragment). */
    private static void waitASecond() throws InterruptedException {
        // Both clocks move: the real sleep covers code that reads wall time, and the looper idle
        // runs the messages posted for the next second.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    /** Lets the app run, frames included, until the condition holds. */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        AppRun.idleUntil(() -> {
            // Each check first advances the main looper by 16 ms, about one frame, so layout,
            // animations and posted callbacks make progress between checks.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** A finger dragging down over the view and lifting. */
    private static void pullDown(View v) {
        // Every event shares the down time t; the moves go from y=40 to y=640 in steps of 40 (16
        // moves at t+y ms), and the lift comes at t+700 ms, which is a long, slow downward drag.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 40; y <= 640; y += 40) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, 640, 0));
    }

    /** Whether a notifications refresh is under way on some thread. */
    private static boolean refreshing() {
        // Scans the current stack of every live thread, so it is true only while some thread is
        // inside a method whose name contains getNewNotifications.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getMethodName().contains("getNewNotifications"));
    }

    @Test
    public void notificationsPageListsPagesRefreshesAndMarksReadOnTheServer() throws Exception {
        logIn();
        Store.User ann = user("Ann");
        Store.Fling mine = s.createFling(me, image());
        Store.Fling hers = s.createFling(ann, image());
        s.refling(mine, ann.id);
        s.createReaction(ann, mine, image());
        s.seeReaction(s.createReaction(me, hers, image()), ann);
        // Together with the refling, the reaction and the seen reaction above, the 22 follows make
        // 3 + 22 = 25 notifications for me, which the assertion below checks.
        for (int i = 0; i < 22; i++) {
            s.follow(user("F" + i), me);
        }
        // one minute apart, the first made the newest: 25 rows, the server pages them by 20
        long now = System.currentTimeMillis();
        // Read from the Store before the app starts; the same objects are later used to look up
        // the refling row and the oldest id.
        List<Store.Notification> mineNotes = s.notificationsOf(me, null);
        for (Store.Notification n : new ArrayList<>(s.notifications.values())) {
            // For example, the notification with id 0 gets now minus 60 s and id 24 gets now minus
            // 25 min, so lower ids sort as newer.
            n.createdAt = n.updatedAt = new Date(now - 60000L * (n.id + 1));
        }
        assertEquals(25, mineNotes.size());
        HomeActivity home = startHome();

        home.findViewById(R.id.activity_home_iv_nav_notifications).performClick();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.notifications_recycler_view);
        // Only the first server page of 20 arrives at first; the remaining 5 come only after
        // scrolling.
        idleUntil(() -> list.getAdapter().getItemCount() == 20);
        List<String> texts = AppRun.visibleTexts(list);
        assertTrue(texts.contains(home.getString(R.string.notification_refling_text, "Ann")));
        assertTrue(texts.contains(home.getString(R.string.notification_reaction_text, "Ann")));
        assertTrue(texts.contains(home.getString(R.string.notification_reaction_viewed_text, "Ann")));
        assertTrue(texts.contains(home.getString(R.string.notification_follow_text, "F0")));

        // Scrolling far past the end reaches the last row, which loads the next page; the page
        // then holds all 25, and so does the local notification table.
        list.scrollBy(0, 100000);
        idleUntil(() -> list.getAdapter().getItemCount() == 25);
        assertEquals(25, FlingApp.getDbHelper().getNotificationDao().countOf());

        // pull to refresh brings a new follower to the top
        list.scrollBy(0, -100000);
        // The follow is made after the dates were rewritten, so its notification has the current
        // time and sorts above all 25.
        s.follow(user("Bea"), me);
        pullDown(home.findViewById(R.id.notifications_pull_to_refresh));
        idleUntil(() -> list.getAdapter().getItemCount() == 26);
        idleUntil(() -> AppRun.visibleTexts(list.getChildAt(0)).contains(home.getString(R.string.notification_follow_text, "Bea")));

        // while the page is hidden, Cid follows and his client sends the XMPP `notification` message
        home.findViewById(R.id.activity_home_iv_nav_profile).performClick();
        Store.User cid = user("Cid");
        s.follow(cid, me);
        // The message below needs Mia's connection to be logged in, or the server would have no
        // session to deliver it to.
        idleUntil(() -> xmpp.get().getXMPPConnection() != null && xmpp.get().getXMPPConnection().isAuthenticated());
        // Cid logs in as his own XMPP user with a token from the Store as the password, to the
        // same local service as the app.
        XMPPTCPConnection cids = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword("cid", s.issueToken(cid)).setServiceName("localhost").setHost("localhost").build());
        cids.connect().login();
        // The raw stanza is a message with no body and type notification, addressed to Mia's JID;
        // the app reacts to it by fetching new notifications.
        cids.sendStanza(new Stanza() {
            @Override
            public CharSequence toXML() {
                return "<message to='mia@localhost' type='notification'/>";
            }
        });
        // The fetch adds Cid's follow while the notifications page is hidden, making 27 rows.
        idleUntil(() -> list.getAdapter().getItemCount() == 27);
        cids.disconnect();
        // drawDot is read by reflection from the notifications tab icon; it shows that the hidden
        // page got something new.
        assertTrue((Boolean) ReflectionHelpers.getField(home.findViewById(R.id.activity_home_iv_nav_notifications), "drawDot"));

        // hold the refling row: the fling opens; lifting the finger marks the row read on the server
        home.findViewById(R.id.activity_home_iv_nav_notifications).performClick();
        // Cid's and Bea's follows are newer than all the dated rows, so they take positions 0 and
        // 1, and position 2 is the newest dated row.
        idleUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        Store.Notification refling = mineNotes.stream().filter(n -> n.type.equals(Store.Notification.REFLING)).findFirst().get();
        assertEquals(null, refling.readAt);
        // A long click opens the fling in the viewer; a finger lift sent to the activity closes
        // it, and the app then reports the row as read to the server.
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        assertTrue(home.isDisplayingFling());
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(home.isDisplayingFling());
        idleUntil(() -> refling.readAt != null);

        // the screen turns while a refresh waits on the server: the page's views go before its answer
        s.follow(user("Dan"), me);
        // While the test holds the Store's lock the server cannot answer, so the refresh stays
        // pending while the activity is recreated.
        synchronized (s) {
            pullDown(home.findViewById(R.id.notifications_pull_to_refresh));
            // Passes once a thread is inside the notification fetch, so the recreate is known to
            // happen during the request.
            idleUntil(ProfileAreaTest::refreshing);
            // this.home is the controller field; the local home refers to the activity instance
            // that recreate replaces.
            this.home.recreate();
        }
        // The lock was released when the block ended, so the pending answer now arrives after the
        // old page's views are gone.
        idleUntil(() -> !refreshing());
        waitASecond();

        // the turned page is shown before its rows are laid out; the rows then seen are marked read on leaving it
        HomeActivity turned = this.home.get();
        RecyclerView rows = (RecyclerView) turned.findViewById(R.id.notifications_recycler_view);
        idleUntil(() -> rows.getAdapter().getItemCount() == 20);
        // Whatever the database holds after the refresh; the list must page up to exactly this
        // count.
        long stored = FlingApp.getDbHelper().getNotificationDao().countOf();
        rows.scrollBy(0, 100000);
        idleUntil(() -> rows.getAdapter().getItemCount() == stored);
        // The second scroll reaches the real end after the last page has loaded, so the oldest
        // rows are on screen when the page is left.
        rows.scrollBy(0, 100000);
        waitASecond();
        turned.findViewById(R.id.activity_home_iv_nav_profile).performClick();
        // Because of the date rewrite, the highest id is the oldest notification; with 25 rows it
        // is id 24, at 25 minutes old.
        int oldest = mineNotes.stream().mapToInt(n -> (int) n.id).max().getAsInt();
        // Leaving the page marks the rows seen on it as read, including this one at the bottom.
        idleUntil(() -> FlingApp.getDbHelper().getNotificationDao().queryForId(oldest).getReadAt() != null);
    }

    @Test
    public void ownProfileShowsCountsAndFlingsRefreshesAndListsFollowers() throws Exception {
        logIn();
        Store.User ann = user("Ann");
        Store.Fling hers = s.createFling(ann, image());
        // Moving Ann's fling back a minute makes it older than mine, so my own fling comes first
        // in my list and her reflung one follows it.
        hers.createdAt = new Date(hers.createdAt.getTime() - 60000);
        s.refling(hers, me.id);
        Store.Fling mine = s.createFling(me, image());
        List<Store.User> fans = new ArrayList<>();
        // The 22 follows make the followers counter read "22", and the list needs a second page of
        // 2.
        for (int i = 0; i < 22; i++) {
            fans.add(user("G" + i));
            s.follow(fans.get(i), me);
        }
        // One refling and two views by the first two fans give the counts of 1 and 2 checked on
        // the header and on the fling row.
        s.refling(mine, fans.get(0).id);
        s.view(mine, fans.get(0).id);
        s.view(mine, fans.get(1).id);
        HomeActivity home = startHome();
        home.findViewById(R.id.activity_home_iv_nav_profile).performClick();
        TextView followers = (TextView) home.findViewById(R.id.profile_dopeboard_followers_count);
        ListView flings = (ListView) home.findViewById(R.id.profile_listview);
        // Waits for both the server-loaded counter and the first fling row, since they arrive
        // separately.
        idleUntil(() -> "22".equals(followers.getText().toString()) && flings.findViewById(R.id.row_profile_views_count) != null);
        assertEquals("Mia", ((TextView) home.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.profile_dopeboard_reflings_count)).getText().toString());
        assertEquals("2", ((TextView) home.findViewById(R.id.profile_dopeboard_views_count)).getText().toString());
        assertEquals("2", ((TextView) flings.findViewById(R.id.row_profile_views_count)).getText().toString());
        assertEquals("1", ((TextView) flings.findViewById(R.id.row_profile_refling_count)).getText().toString());
        // below it (after the list header), Ann's fling that I reflung
        List<String> reflung = AppRun.visibleTexts(flings.getChildAt(2));
        // The message shows the texts actually found if the row lacks either text.
        assertTrue(reflung.toString(), reflung.containsAll(Arrays.asList("Ann", home.getString(R.string.profile_row_you_reflung))));
        assertEquals(View.VISIBLE, home.findViewById(R.id.profile_header_new_followers_indicator).getVisibility());

        // a fling sent meanwhile shows after pull to refresh
        s.createFling(me, image());
        // The row count before the pull; the new fling must add exactly one row.
        int rows = flings.getCount();
        pullDown(home.findViewById(R.id.profile_pull_container));
        idleUntil(() -> flings.getCount() == rows + 1);

        // followers counter: the list pages by 20, a follow back reaches the server
        waitASecond();
        home.findViewById(R.id.profile_dopeboard_followers).performClick();
        idleUntil(() -> home.findViewById(R.id.fragment_followers_lv_users) != null);
        ListView list = (ListView) home.findViewById(R.id.fragment_followers_lv_users);
        // a page of 20 (and two footers); scrolling down brings the next page
        idleUntil(() -> list.getAdapter().getCount() >= 20 + 2);
        // Opening the followers list already updates the server's followers-seen time.
        assertTrue(me.followersSeenAt.getTime() > 0);
        // Showing the 20th user, the last of the first page, loads the second page: 22 users plus
        // 2 footers.
        list.setSelection(19);
        idleUntil(() -> list.getAdapter().getCount() == 22 + 2);
        list.setSelection(0);
        idleUntil(() -> list.getFirstVisiblePosition() == 0);
        View row = list.getChildAt(0);
        // Finds the shown user in the Store by the username text on the row, whatever order the
        // list uses.
        Store.User fan = s.userByLogin(((TextView) row.findViewById(R.id.row_search_tv_username)).getText().toString());
        row.findViewById(R.id.row_search_iv_follow).performClick();
        // Following back makes the follow mutual, so the row then shows its chat button.
        idleUntil(() -> s.follows(me.id, fan.id) && list.getChildAt(0).findViewById(R.id.row_search_iv_chat).isShown());

        // now mutual: the row's chat opens our conversation
        waitASecond();
        list.getChildAt(0).findViewById(R.id.row_search_iv_chat).performClick();
        idleUntil(() -> home.getChatFragment() != null && home.getChatFragment().isResumed());
        assertTrue(AppRun.visibleTexts(home.getChatFragment().getView()).contains(fan.firstName));
        home.onBackPressed();
        // Back from the chat returns to the followers list.
        idleUntil(() -> list.isShown());

        // back: the followers viewed are seen, the counter's dot goes
        home.onBackPressed();
        // Leaving the list stores the viewed followers as seen in the local user table.
        idleUntil(() -> FlingApp.getDbHelper().getUserDao().queryForEq("seen_as_new_follower", true).size() > 0);
        assertEquals(View.GONE, home.findViewById(R.id.profile_header_new_followers_indicator).getVisibility());

        // settings and conversations buttons
        home.findViewById(R.id.profile_settings).performClick();
        // Only the start intent is checked; the settings screen itself is not run here.
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        waitASecond();
        home.findViewById(R.id.go_to_conversations_button).performClick();
        // The button replaces the page in the activity's fragment container with the conversations
        // list.
        idleUntil(() -> home.getSupportFragmentManager().findFragmentById(home.getFragmentContainer()) instanceof ConversationsFragment);
    }

    @Test
    public void otherProfileShowsUserAndFlingsFollowsBlocksAndUnblocks() throws Exception {
        logIn();
        Store.User ann = user("Ann");
        // Ann follows me, so she appears in my followers list, and her one fling gives her profile
        // a row to wait for.
        s.follow(ann, me);
        s.createFling(ann, image());
        HomeActivity home = startHome();
        home.findViewById(R.id.activity_home_iv_nav_profile).performClick();
        waitASecond();
        home.findViewById(R.id.profile_dopeboard_followers).performClick();
        idleUntil(() -> home.findViewById(R.id.fragment_followers_lv_users) != null);
        ListView list = (ListView) home.findViewById(R.id.fragment_followers_lv_users);
        idleUntil(() -> list.getChildAt(0) != null && list.getChildAt(0).findViewById(R.id.row_search_tv_name) != null);
        waitASecond();
        list.getChildAt(0).performClick();
        idleUntil(() -> home.getSupportFragmentManager().findFragmentById(home.getFragmentContainer()) instanceof OtherProfileFragment);
        View profile = home.getSupportFragmentManager().findFragmentById(home.getFragmentContainer()).getView();
        ListView flings = (ListView) profile.findViewById(R.id.profile_listview);
        idleUntil(() -> flings.findViewById(R.id.row_profile_main_layout) != null);
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        View chat = profile.findViewById(R.id.other_profile_header_chat_btn);
        // Only Ann follows so far, not the other way round, so the chat button starts disabled.
        assertFalse(chat.isEnabled());

        // follow back: mutual, so chat opens our conversation; then unfollow
        profile.findViewById(R.id.profile_follow_btn).performClick();
        // After the follow the relation is mutual on the server, and the button becomes enabled.
        idleUntil(() -> s.follows(me.id, ann.id) && chat.isEnabled());
        waitASecond();
        chat.performClick();
        idleUntil(() -> home.getChatFragment() != null && home.getChatFragment().isResumed());
        assertTrue(AppRun.visibleTexts(home.getChatFragment().getView()).contains("Ann"));
        home.onBackPressed();
        idleUntil(() -> chat.isShown());
        // A second tap on the same button unfollows, and chat is disabled again.
        profile.findViewById(R.id.profile_follow_btn).performClick();
        idleUntil(() -> !s.follows(me.id, ann.id) && !chat.isEnabled());

        // block asks twice; unblock once
        profile.findViewById(R.id.profile_settings).performClick();
        // Blocking goes through two confirmations with different texts, and unblocking through
        // one; each confirm is given the text expected at that step.
        AppRun.confirm(home.getString(R.string.profile_block_name, "Ann"));
        AppRun.confirm(home.getString(R.string.profile_block_name_step_2, "Ann"));
        idleUntil(() -> s.blocked(me.id, ann.id));
        profile.findViewById(R.id.profile_settings).performClick();
        AppRun.confirm(home.getString(R.string.profile_unblock_name, "Ann"));
        idleUntil(() -> !s.blocked(me.id, ann.id));
    }

    /** Opens an edit row of the settings, types the value (twice for the password) and saves. */
    private static void edit(SettingsActivity settings, int row, String value) throws Exception {
        // Waits first because each edit opens a new screen, and only one transition a second is
        // allowed.
        waitASecond();
        settings.findViewById(row).performClick();
        // The edit screen is open once its field exists; the repeat field is filled too, and only
        // the password edit needs it.
        idleUntil(() -> settings.findViewById(R.id.settings_edit_field) != null);
        ((EditText) settings.findViewById(R.id.settings_edit_field)).setText(value);
        ((EditText) settings.findViewById(R.id.settings_edit_field_repeat)).setText(value);
        settings.findViewById(R.id.settings_edit_save_btn).performClick();
        // Saving closes the edit screen; the values reach the server only when settings are left.
        idleUntil(() -> settings.findViewById(R.id.settings_edit_field) == null);
    }

    @Test
    public void settingsEditsAreSavedOnBackPagesOpenFeedbackIsSentAndLogOutSignsOut() throws Exception {
        logIn();
        HomeActivity home = startHome();
        home.findViewById(R.id.activity_home_iv_nav_profile).performClick();
        home.findViewById(R.id.profile_settings).performClick();
        // The settings activity is built from the intent the profile's button started, so it gets
        // the app's own extras.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Mia", ((TextView) settings.findViewById(R.id.settings_field_name)).getText().toString());

        edit(settings, R.id.settings_field_name, "Mila");
        edit(settings, R.id.settings_field_email, "mila@example.com");
        edit(settings, R.id.settings_field_password, "newsecret9");

        // birthday: the field opens the date picker at 1 Jan 1990; tap the 15th, OK, save
        waitASecond();
        settings.findViewById(R.id.settings_field_birthday).performClick();
        idleUntil(() -> settings.findViewById(R.id.settings_edit_field) != null);
        // Tapping the birthday edit field, not the row, opens the date picker under this tag.
        settings.findViewById(R.id.settings_edit_field).performClick();
        idleUntil(() -> settings.getFragmentManager().findFragmentByTag("datepickerdialog") != null);
        DatePickerDialog picker = (DatePickerDialog) settings.getFragmentManager().findFragmentByTag("datepickerdialog");
        // Waits until January's month view is shown and laid out, since taps need its real size.
        idleUntil(() -> january(picker.getDialog().getWindow().getDecorView()) != null);
        MonthView month = january(picker.getDialog().getWindow().getDecorView());
        // Scans the month in 4-pixel steps: x steps by 4 and wraps to 0 at the width, and y moves
        // down 4 each time x wraps; the first spot that maps to day 15 is tapped with a down and
        // an up.
        for (int x = 0, y = 0; y < month.getHeight(); x = (x + 4) % month.getWidth(), y += x == 0 ? 4 : 0) {
            if (month.getDayFromLocation(x, y) == 15) {
                long t = SystemClock.uptimeMillis();
                month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
        }
        // The picker's OK writes the chosen day into the edit field in the format checked below.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        assertEquals("15 Jan 1990", ((TextView) settings.findViewById(R.id.settings_edit_field)).getText().toString());
        settings.findViewById(R.id.settings_edit_save_btn).performClick();
        ((CompoundButton) settings.findViewById(R.id.settings_reactions_switch)).performClick();
        ((CompoundButton) settings.findViewById(R.id.settings_auto_save_switch)).performClick();
        View reach = settings.findViewById(R.id.settings_reach_seekbar);
        long t = SystemClock.uptimeMillis();
        float x = reach.getWidth() / 10f, y = reach.getHeight() / 2f;
        reach.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        reach.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a drag that ends at 42.99% rounds to 43 flings
        ((SeekBar) reach).setProgress(4299);
        // setProgress alone does not end a drag, so the listener's stop callback is called
        // directly to make the app take the value.
        shadowOf((SeekBar) reach).getOnSeekBarChangeListener().onStopTrackingTouch((SeekBar) reach);

        // the support, guidelines and terms pages
        for (int row : new int[] {R.id.settings_field_support, R.id.settings_field_guidelines, R.id.settings_field_terms}) {
            waitASecond();
            settings.findViewById(row).performClick();
            idleUntil(() -> settings.getSupportFragmentManager().findFragmentById(settings.getFragmentContainer()) instanceof SettingsWebViewFragment);
            settings.getSupportFragmentManager().popBackStackImmediate();
        }

        // feedback in two steps: the e-mail to answer at, then the message, posted to the server
        waitASecond();
        settings.findViewById(R.id.settings_field_feedback).performClick();
        idleUntil(() -> settings.findViewById(R.id.settings_feedback_continue_btn) != null);
        ((TextView) settings.findViewById(R.id.settings_feedback_email)).setText("reply@example.com");
        waitASecond();
        settings.findViewById(R.id.settings_feedback_continue_btn).performClick();
        idleUntil(() -> settings.findViewById(R.id.settings_feedback_send_btn) != null);
        // Send stays disabled until a message is typed.
        assertFalse(settings.findViewById(R.id.settings_feedback_send_btn).isEnabled());
        ((TextView) settings.findViewById(R.id.settings_feedback_message)).setText(" More stickers ");
        settings.findViewById(R.id.settings_feedback_send_btn).performClick();
        idleUntil(() -> s.feedbacks.size() == 1 && settings.findViewById(R.id.settings_field_name).isShown());
        // The posted content is trimmed of the message's outer spaces.
        assertEquals("More stickers", s.feedbacks.get(0).get("content").getAsString());
        assertEquals("reply@example.com", s.feedbacks.get(0).get("email").getAsString());

        // Leaving settings sends all the edits above to the server.
        settings.onBackPressed();
        // read under the store's lock, which the server's request holds until all its fields are set
        idleUntil(() -> {
            synchronized (s) {
                return "Mila".equals(me.firstName);
            }
        });
        assertEquals("mila@example.com", me.email);
        assertEquals("newsecret9", me.password);
        assertEquals("1990-01-15", me.dob);
        assertFalse(me.reactionsEnabled);
        // The value must fall below 50 as well as equal the rounded 43.
        assertTrue(me.numberOfFlings < 50);
        assertEquals((Integer) 43, me.numberOfFlings);
        // The auto-save switch is kept only on the device, under this key with a default of true.
        assertFalse(Remember.getBoolean("AUTO_SAVE_MEDIA", true));

        // settings again: log out, confirmed, ends the session on the server and goes to sign-in
        home.findViewById(R.id.profile_settings).performClick();
        // A new settings activity, since the earlier one is no longer shown.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.settings_log_out_btn).performClick();
        AppRun.confirm(again.getString(R.string.dialog_log_out_confirm));
        idleUntil(again::isFinishing);
        // The Store keeps no access token for me, so the server session has ended.
        assertFalse(s.accessTokens.containsValue(me.id));
        assertFalse(FlingApi.isLoggedIn());
        assertEquals(AuthActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** The shown month view of January in the date picker's window. */
    private static MonthView january(View v) {
        // A match must be month index 0, shown and with a height, so hidden or not yet measured
        // month pages are skipped.
        if (v instanceof MonthView && ((MonthView) v).getMonth() == 0 && v.isShown() && v.getHeight() > 0) {
            return (MonthView) v;
        }
        // Searches the children depth first and returns the first match, or null when none of this
        // view's descendants qualify.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MonthView m = january(((ViewGroup) v).getChildAt(i));
            if (m != null) {
                return m;
            }
        }
        return null;
    }
}
