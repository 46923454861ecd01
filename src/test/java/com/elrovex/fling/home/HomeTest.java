/*
 * Robolectric tests of HomeActivity as the app's shell: its five pager pages and tab bar, the
 * username, gender and forced-upgrade dialogs after sign-in, the location report, deep links, a
 * chat notification, and a request cached offline and sent again on reconnect. Each test makes a
 * user on the server store, either with AppRun.logIn or with createUser and signIn, then builds
 * the activity through home(), which launches AuthActivity and takes the HomeActivity it starts,
 * or straight from an intent. AppRun.endProcess runs once before the class and after each test,
 * once the activity has been destroyed.
 */
package com.elrovex.fling.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBConversation;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.features.authentication.AuthActivity;
import com.elrovex.fling.features.authentication.UsernameDialog;
import com.elrovex.fling.features.chat.ConversationsFragment;
import com.elrovex.fling.features.compose.ComposeFragment;
import com.elrovex.fling.features.feed.FeedFragment;
import com.elrovex.fling.features.misc.GenderChooserDialog;
import com.elrovex.fling.features.notifications.NotificationsFragment;
import com.elrovex.fling.features.profile.OtherProfileFragment;
import com.elrovex.fling.features.profile.ProfileFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.features.trending.TrendingHashtagsFragment;
import com.elrovex.fling.managers.AuthManager;
import com.elrovex.fling.managers.ConversationManager;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The home shell: started logged in from AuthActivity, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    private FlingServer server;
    /**
     * Kept so tearDown can destroy whichever HomeActivity the test built; null when none was
     * built.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    @BeforeClass
    public static void endEarlierProcess() throws Exception {
        AppRun.endProcess();
    }

    /** Closes the screen, so that it leaves the event bus, and ends the app's process. */
    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // The screen is destroyed before the process is ended.
            controller.pause().stop().destroy();
        }
        AppRun.endProcess();
    }

    /** Launches the app as Android does and takes the HomeActivity that AuthActivity starts. */
    private HomeActivity home() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        Intent intent = shadowOf(auth).getNextStartedActivity();
        // Fails here if AuthActivity did not go on to HomeActivity, rather than later on a missing
        // view.
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        return controller.get();
    }

    /** Signs a user made on the server in through the app's AuthManager, as the log-in screen does. */
    private void signIn(Store.User user) throws Exception {
        // A one-element array, because the anonymous callback may only capture effectively final
        // locals yet has to set the flag.
        final boolean[] done = new boolean[1];
        AuthManager.signIn(user.email, user.password, new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(UniversalFlingApiModel model, Response response) {
                done[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        AppRun.idleUntil(() -> done[0]);
    }

    @Test
    public void homeShowsFivePagesAndTabBarPages() throws Exception {
        AppRun.logIn("ann@example.com", "secret1", "Ann", "ann");
        HomeActivity home = home();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Home starts on the compose page, one of five.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(HomeActivity.COMPOSE, pager.getCurrentItem());
        assertTrue(home.getFeedFragment() instanceof FeedFragment);
        assertTrue(home.getTrendingHashtagsFragment() instanceof TrendingHashtagsFragment);
        assertTrue(home.getComposeFragment() instanceof ComposeFragment);
        assertTrue(home.getNotificationsFragment() instanceof NotificationsFragment);

        // tabs is indexed by page constant, so tabs[page] is that page's button only while the
        // constants run 0 to 4 in this order.
        int[] tabs = {R.id.activity_home_iv_nav_feed, R.id.activity_home_iv_nav_hashtag, R.id.activity_home_iv_send_fling_btn,
                R.id.activity_home_iv_nav_notifications, R.id.activity_home_iv_nav_profile};
        for (int page : new int[] {HomeActivity.PROFILE, HomeActivity.FEED, HomeActivity.TRENDING_HASHTAGS, HomeActivity.NOTIFICATIONS, HomeActivity.COMPOSE}) {
            home.findViewById(tabs[page]).performClick();
            // A condition that is true at once, so this is only a single idle pass letting the
            // page change settle.
            AppRun.idleUntil(() -> true);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, home.getSelectedPage());
        }
        // Once the profile page has been visited, its fragment is among the activity's fragments.
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProfileFragment));
    }

    @Test
    public void userWithoutUsernameChoosesOne() throws Exception {
        // A user with no username is asked to choose one.
        Store.User user = server.store.createUser("bob@example.com", "secret1", "Bob", null, "1990-01-01", "male");
        signIn(user);
        HomeActivity home = home();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UsernameDialog && dialog.isShowing());
        EditText field = (EditText) dialog.findViewById(R.id.dialog_username_et_username_field);
        field.setText("bobby");
        // The keyboard's Done action submits the name.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // After the name is saved on the server, the dialog stays open, showing the success view.
        AppRun.idleUntil(() -> "bobby".equals(user.username) && dialog.isShowing());
        assertEquals("bobby", ((TextView) dialog.findViewById(R.id.dialog_username_tv_success_username)).getText().toString());
        assertEquals("bobby", UserManager.getCurrentUser().getUsername());
        dialog.findViewById(R.id.dialog_username_tv_continue).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void genderDialogAndForcedNewVersionDialog() throws Exception {
        // A null gender brings up the gender chooser; the force_upgrade announcement brings up the
        // new-version dialog.
        Store.User user = server.store.createUser("cy@example.com", "secret1", "Cy", "cy", "1990-01-01", null);
        server.store.announcement = new Gson().fromJson("{\"id\":7,\"title\":\"New Fling\",\"body\":\"Update now\","
                + "\"type\":\"force_upgrade\",\"cta_link\":\"https://app.example/download\"}", JsonObject.class);
        signIn(user);
        HomeActivity home = home();
        // Found among all shown dialogs, since the upgrade dialog may be the latest.
        Dialog gender = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GenderChooserDialog).findFirst().get();
        gender.findViewById(R.id.gender_dialog_female).performClick();
        gender.findViewById(R.id.gender_dialog_confirm).performClick();
        AppRun.idleUntil(() -> "female".equals(user.gender));
        assertFalse(gender.isShowing());

        AppRun.idleUntil(() -> home.getFragmentManager().findFragmentByTag("new_version_dialog") != null);
        // A framework DialogFragment, so it is found through getFragmentManager, not the support
        // manager.
        DialogFragment upgrade = (DialogFragment) home.getFragmentManager().findFragmentByTag("new_version_dialog");
        assertTrue(AppRun.visibleTexts(upgrade.getDialog().getWindow().getDecorView()).containsAll(Arrays.asList("New Fling", "Update now")));
        upgrade.getDialog().onBackPressed();
        // Back does not close a forced upgrade.
        assertTrue(upgrade.getDialog().isShowing());
    }

    @Test
    public void oneLocationFixIsSentToTheServer() throws Exception {
        Store.User user = AppRun.logIn("di@example.com", "secret1", "Di", "di");
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before Home starts, since the fixes are sent on that
        // provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        home();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.507351);
        fix.setLongitude(-0.127758);
        // The device reports its position every moment until someone asks for it.
        AppRun.idleUntil(() -> {
            // Each report carries the current time and is repeated on every poll until the server
            // has a latitude.
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(fix);
            return user.location.has("lat");
        });
        // 51.507351 and 51.50735 differ by 1e-6, well inside the 1e-4 tolerance.
        assertEquals(51.50735, user.location.get("lat").getAsDouble(), 1e-4);
        assertEquals(-0.12776, user.location.get("lng").getAsDouble(), 1e-4);
    }

    private static <T> T shown(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Unlike the feed tests' lookup, only fragments that are added count.
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void deepLinksOpenProfilesAndChat() throws Exception {
        Store.User me = AppRun.logIn("ed@example.com", "secret1", "Ed", "ed");
        Store.User eve = server.store.createUser("eve@example.com", "secret1", "Eve", "eve", "1990-01-01", "female");
        server.store.follow(me, eve);
        server.store.follow(eve, me);
        // A link by @username opens that user's profile; with the follow going both ways, the
        // profile shows "Chat".
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/user/@eve"))).setup();
        HomeActivity home = controller.get();
        AppRun.idleUntil(() -> shown(home, OtherProfileFragment.class) != null);
        assertTrue(AppRun.visibleTexts(shown(home, OtherProfileFragment.class).getView()).containsAll(Arrays.asList("Eve", "eve", "Chat")));

        home.getSupportFragmentManager().popBackStackImmediate();
        // Another link, a moment later (the screen drops a second fragment within a second of the last).
        Thread.sleep(1100);
        // The same profile linked by numeric id, delivered to the running screen as a new intent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/user/" + eve.id)));
        AppRun.idleUntil(() -> shown(home, OtherProfileFragment.class) != null);
        assertTrue(AppRun.visibleTexts(shown(home, OtherProfileFragment.class).getView()).contains("Eve"));

        Thread.sleep(1100);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/conversation/@eve")));
        AppRun.idleUntil(() -> home.getChatFragment() != null);
        // The conversation with Eve in the app's database; its id must equal the chat fragment's
        // CONVERSATION_ID argument.
        DBConversation conversation = FlingApp.getDbHelper().getConversationDao().getConversationFromUser(eve.id);
        assertEquals((int) conversation.getId(), home.getChatFragment().getArguments().getInt("CONVERSATION_ID"));
    }

    @Test
    public void chatNotificationOpensConversationsThenChat() throws Exception {
        AppRun.logIn("flo@example.com", "secret1", "Flo", "flo");
        Store.User gus = server.store.createUser("gus@example.com", "secret1", "Gus", "gus", "1990-01-01", "male");
        Robolectric.buildActivity(AuthActivity.class).setup();
        // A conversation with Gus is made in the app's database, so its id can go into the
        // notification intent.
        DBConversation conversation = ConversationManager.updateOrCreateConversation(gus.jid, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        intent.putExtra("notification_chat", true);
        intent.putExtra("CONVERSATION_ID", conversation.getId());
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity home = controller.get();
        AppRun.idleUntil(() -> home.getChatFragment() != null);
        // The chat opens on the profile page, with the conversations list shown beneath it.
        assertEquals(HomeActivity.PROFILE, home.getSelectedPage());
        assertTrue(shown(home, ConversationsFragment.class) != null);
        assertEquals((int) conversation.getId(), home.getChatFragment().getArguments().getInt("CONVERSATION_ID"));
    }

    @Test
    public void offlineBannerAndCachedRequestReplayedOnReconnect() throws Exception {
        Store.User me = AppRun.logIn("hal@example.com", "secret1", "Hal", "hal");
        Store.User ivy = server.store.createUser("ivy@example.com", "secret1", "Ivy", "ivy", "1990-01-01", "female");
        // Ivy is blocked beforehand, so her profile's follow button offers to unblock her.
        server.store.block(me, ivy);
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/user/@ivy"))).setup();
        HomeActivity home = controller.get();
        AppRun.idleUntil(() -> shown(home, OtherProfileFragment.class) != null);
        View banner = home.findViewById(R.id.connection_status_wrapper);
        assertFalse(banner.isShown());

        // The internet goes away: the server can't be reached and the system broadcasts the change.
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The server is stopped and the active network cleared before the broadcast, so the app
        // finds both gone.
        server.stop();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.idleUntil(banner::isShown);
        assertTrue(AppRun.visibleTexts(banner).contains(home.getString(R.string.chat_connection_no_internet)));

        // Ivy is unblocked: the DELETE waits for the replay
        shown(home, OtherProfileFragment.class).getView().findViewById(R.id.profile_follow_btn).performClick();
        AppRun.confirm(home.getString(R.string.profile_unblock_name, "Ivy"));
        // Offline, the unblock is stored as one cached request and not sent; Ivy stays blocked on
        // the server.
        AppRun.idleUntil(() -> FlingApp.getDbHelper().getCachedRequestDao().countOf() == 1);
        assertTrue(server.store.blocked(me.id, ivy.id));

        // It comes back; the user returns to the app.
        server.start(8080);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Pausing and resuming stands for the user coming back; the cached request must then be
        // sent and the cache emptied.
        controller.pause().resume();
        AppRun.idleUntil(() -> FlingApp.getDbHelper().getCachedRequestDao().countOf() == 0);
        // The replayed request has reached the server, and the offline banner is gone.
        assertFalse(server.store.blocked(me.id, ivy.id));
        assertFalse(banner.isShown());
    }
}
