/*
 * Robolectric tests that drive the home screen's feed, trending, profile and search pages through
 * their views, against an in-process server store, and then check both the list rows and the
 * server's records. setUp takes the server from AppRun, logs Mia in and creates Ann. Each test
 * seeds flings or users on server.store, then calls home(), which launches AuthActivity, builds
 * the HomeActivity it starts and runs the fetch services the launch asked for through runFetches.
 * Helpers find fragments, rows and text views by walking the view tree, and move the main looper's
 * clock on with wait. tearDown destroys the activity and, when a test started it, the chat
 * service.
 */
package com.elrovex.fling.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.app.services.FlingsFetchService;
import com.elrovex.fling.app.services.XMPPService;
import com.elrovex.fling.features.chat.ChatFragment;
import com.elrovex.fling.features.chat.ReportFragment;
import com.elrovex.fling.features.profile.OtherProfileFragment;
import com.elrovex.fling.features.search.SearchUsersFragment;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.features.authentication.AuthActivity;
import com.elrovex.fling.features.feed.FeedFragment;
import com.elrovex.fling.features.trending.TrendingHashtagsFragment;
import com.elrovex.fling.features.misc.flindDownloader.FlingDownloader2;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.network.gcm.FlingGcmListenerService;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;
import com.elrovex.fling.views.refreshListView.headerView.library.PullToRefreshContainer;


import com.tumblr.remember.Remember;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The feed's jobs, from AuthActivity, logged in, against the server replacement, with
 * flings that another user of the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Made fresh in each setUp; tests seed users, flings, follows and blocks on server.store and
     * read the results back from it.
     */
    private FlingServer server;
    /**
     * Mia, the logged-in user; her id is what the server's viewers, removedBy, follows, blocks and
     * reports are checked against.
     */
    private Store.User me;
    private Store.User ann;

    /**
     * Kept so that tearDown can take down the HomeActivity that home() built; it stays null in a
     * test that never calls home().
     */
    private org.robolectric.android.controller.ActivityController<HomeActivity> controller;
    /**
     * The XMPPService start that runFetches sets aside instead of running; only
     * editModeDeletesReportsAndBlocks builds the service from it.
     */
    private Intent chatStart;
    /**
     * Set only when a test runs the chat service, so tearDown destroys it only then.
     */
    private org.robolectric.android.controller.ServiceController<XMPPService> chat;

    /** Closes the screen (it leaves the event bus). */
    @org.junit.After
    public void tearDown() throws Exception {
        if (controller != null) {
            // The lifecycle is walked back in Android's order, pause before stop before destroy,
            // because setup() took the activity through to resumed.
            controller.pause().stop().destroy();
        }
        if (chat != null) {
            chat.destroy();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.downloadsInProcess();
        // location is on, so no location prompt covers the feed (nor holds off the next screen for a second)
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Mia is logged in before any test launches AuthActivity, so that screen goes straight on
        // to HomeActivity.
        me = AppRun.logIn("mia@example.com", "secret12", "Mia", "mia");
        // Ann exists only on the server; the app learns of her only through her flings, follows
        // and search results.
        ann = server.store.createUser("ann@example.com", "secret12", "Ann", "ann", "1991-02-03", "female");
    }

    /** Another user of the app sends a text fling. */
    private Store.Fling textFling(Store.User sender, String text) {
        // The media is filled in before createFling, so the stored fling already carries type Text
        // and its text; tests later find rows by that text or by the returned fling's id.
        Store.Media media = server.store.newMedia();
        media.type = "Text";
        media.text = text;
        return server.store.createFling(sender, media);
    }

    /** Launches the app logged in and opens the feed page. */
    private HomeActivity home() throws Exception {
        // setup() takes AuthActivity through create, start and resume; the HomeActivity it starts
        // is read back as its next started activity, and the real screen is built from that
        // intent.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(auth).getNextStartedActivity()).setup();
        HomeActivity home = controller.get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(HomeActivity.FEED);
        // Under Robolectric a started service is only recorded, not run, so without this call the
        // feed would get no rows.
        runFetches();
        return home;
    }

    /** The host runs the feed fetches the app started (an IntentService each); the chat service's start is kept. */
    private void runFetches() {
        Intent started;
        // Each getNextStartedService call pops one recorded start, so the loop drains the queue in
        // order; starts of any other service are dropped.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(FlingsFetchService.class.getName())) {
                // Built from the very intent the app sent, so its extras reach the service, and
                // run through one startCommand.
                Robolectric.buildIntentService(FlingsFetchService.class, started).create().startCommand(0, 1);
            } else if (started.getComponent().getClassName().equals(XMPPService.class.getName())) {
                // Kept rather than run; if the app asked more than once, the last start wins.
                chatStart = started;
            }
        }
    }

    /** Home takes one new screen a second (BaseActivity.showFragment, on the wall clock). */
    private static void waitASecond() throws InterruptedException {
        // The sleep moves the wall clock that Home's one-screen-a-second check reads; the looper
        // idle that follows then runs whatever was posted in the meantime.
        Thread.sleep(1000);
        wait(1000);
    }

    /** Lets the main looper's clock run on (animations, delayed posts). */
    private static void wait(int ms) {
        // Moves the paused main looper's clock on by ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** As AppRun.idleUntil, with the main looper's clock running on (downloads report on a timer). */
    private static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        AppRun.idleUntil(() -> {
            // Each poll first moves the clock on by 20 ms, so that timer-driven progress reaches
            // the condition before it is checked.
            wait(20);
            return condition.call();
        });
    }

    /**
     * Returns the first fragment of the type in the activity's fragment manager, or null; callers
     * dereference the result, so a missing fragment fails the test with a NullPointerException.
     */
    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static View feedView(HomeActivity home, int id) {
        // Searching only inside the feed fragment's view keeps ids that other pages also use from
        // matching there.
        return fragment(home, FeedFragment.class).getView().findViewById(id);
    }

    private static ListAdapter rows(HomeActivity home) {
        ListAdapter adapter = ((ListView) feedView(home, R.id.list_view)).getAdapter();
        // When the list has header views, ListView wraps the adapter; unwrapping it gives
        // positions that index flings directly, with headers not counted.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The row view on screen that shows the fling. */
    private static View row(HomeActivity home, DBFling fling) {
        // Lets layout and posted work run first, so the list's children match the adapter's
        // current contents.
        wait(50);
        ListView list = (ListView) feedView(home, R.id.list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child index to adapter position: with first visible position 0 and one header, child
            // 0 is the header (position -1, skipped) and child 1 shows fling 0.
            int position = list.getFirstVisiblePosition() + i - list.getHeaderViewsCount();
            // Rows are matched by fling id, and null is returned while the fling is off screen, so
            // callers poll until it appears.
            if (position >= 0 && position < rows(home).getCount() && ((DBFling) rows(home).getItem(position)).getId().equals(fling.getId())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static DBFling item(HomeActivity home, int position) {
        // The position is in the unwrapped adapter, so 0 is the first fling, not a header.
        return (DBFling) rows(home).getItem(position);
    }

    private static List<DBFling> localFeed(int feed) {
        // The flings the app stored for that feed tab, read apart from the list, so tests can
        // check the stored feed and the shown rows separately.
        return FlingManager.getLocalFlingFeed(feed);
    }

    @Test
    public void feedsLoadPageByNextHrefAndRefreshOnNewFlingsPush() throws Exception {
        // 45 flings at 20 a page make pages of 20, 20 and 5, so reaching 45 rows means the list
        // followed next_href twice.
        for (int i = 0; i < 45; i++) {
            textFling(ann, "hello " + i);
        }
        // the server sends 20 a page; the list asks for the page at next_href as its end comes into view
        HomeActivity home = home();
        AppRun.idleUntil(() -> rows(home).getCount() == 45);
        assertEquals(45, localFeed(FeedFragment.TAB_WORLD).size());
        // The lambdas below need an effectively final value for the expected total.
        int all = 45;

        // a new-flings push shows the banner; its tap refreshes the feed
        textFling(ann, "fresh");
        // The fling is already on the server; the push carries only its type, telling the app that
        // there is something new to fetch.
        Intent push = new Intent(home, FlingGcmListenerService.class).putExtra("payload", "{\"type\":\"new_fling_recieved\"}");
        // The GCM listener service is run directly with the payload extra, standing in for a
        // delivered push.
        Robolectric.buildService(FlingGcmListenerService.class, push).create().startCommand(0, 1);
        View banner = feedView(home, R.id.indicator_more_flings);
        AppRun.idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        wait(100);
        // The wait lets the banner tap start a fetch service, which runFetches then runs; the list
        // must grow by one, from 45 to 46.
        runFetches();
        AppRun.idleUntil(() -> rows(home).getCount() == all + 1);
        // The pushed fling is the newest and is expected at position 0.
        assertEquals("fresh", item(home, 0).getMedia().getText());

        // following feed, pulled to refresh once Mia follows Ann
        server.store.follow(me, ann);
        feedView(home, R.id.toolbar_home_tv_following).performClick();
        ((PullToRefreshContainer) feedView(home, R.id.feed_pullDownListView)).startRefresh();
        wait(100);
        runFetches();
        // All 46 of Ann's flings, the 45 and "fresh", must reach both the stored following feed
        // and the list.
        AppRun.idleUntil(() -> localFeed(FeedFragment.TAB_FOLLOWING).size() == all + 1 && rows(home).getCount() == all + 1);
    }

    @Test
    public void holdShowsFlingAndReleaseMarksItViewed() throws Exception {
        // The image fling gives the downloader a picture to fetch from the server; the test waits
        // for it before the text fling.
        Store.Fling image = AppRun.imageFling(ann);
        Store.Fling sent = textFling(ann, "hold me");
        HomeActivity home = home();
        AppRun.idleUntil(() -> rows(home).getCount() == 2);
        DBFling fling = flingOf(home, sent);
        // the image fling's picture comes down from the server into the downloader's cache
        until(() -> FlingDownloader2.getInstance().getFile(flingOf(home, image)) != null);
        // A row is held only once its file is in the downloader's cache and its row_feed_alpha
        // view has turned invisible.
        until(() -> FlingDownloader2.getInstance().getFile(fling) != null
                && row(home, fling).findViewById(R.id.row_feed_alpha).getVisibility() == View.INVISIBLE);

        row(home, fling).performLongClick();
        // Gives the displayer time to open before it is checked.
        wait(600);
        assertTrue(home.getFlingPresenter().isDisplaying());
        // Matched with startsWith, so the text view may carry more after the fling's own text.
        assertTrue(AppRun.visibleTexts(home.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("hold me")));
        // A lone ACTION_UP sent to the activity stands for lifting the holding finger; its
        // coordinates are all zero.
        home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(home.getFlingPresenter().isDisplaying());
        // Viewed is checked first on the server, where Mia's id joins viewers, then on the row the
        // app holds, looked up again.
        AppRun.idleUntil(() -> sent.viewers.contains(me.id));
        assertTrue(flingOf(home, sent).getIsSeen());
    }

    @Test
    public void rowReflingsAndFollowsWithUndo() throws Exception {
        Store.Fling sent = textFling(ann, "row actions");
        HomeActivity home = home();
        AppRun.idleUntil(() -> rows(home).getCount() == 1);
        DBFling fling = item(home, 0);
        until(() -> row(home, fling) != null);
        row(home, fling).findViewById(R.id.row_feed_iv_refling).performClick();
        AppRun.idleUntil(() -> server.store.reflung(sent, me.id));
        // The refling may bring up a hint dialog; dismissing it lets the next click reach the row.
        dismissDialogs();

        // follow, then unfollow and take it back from the dialog
        row(home, fling).findViewById(R.id.row_feed_iv_follow).performClick();
        AppRun.idleUntil(() -> server.store.follows(me.id, ann.id));
        dismissDialogs();
        // A second tap on follow unfollows right away on the server, before the dialog is
        // answered.
        row(home, fling).findViewById(R.id.row_feed_iv_follow).performClick();
        AppRun.idleUntil(() -> !server.store.follows(me.id, ann.id));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        AppRun.idleUntil(() -> server.store.follows(me.id, ann.id));
    }

    @Test
    public void trendingShowsSevenHashtagsAndPlaysAHashtagStoryPageByPage() throws Exception {
        // tag1 to tag7 are in one fling each and tag0 in 22, so tag0 should rank first; its story
        // spans two pages, 20 and then 2.
        for (int i = 1; i < 8; i++) {
            textFling(ann, "#tag" + i);
        }
        for (int i = 0; i < 22; i++) {
            textFling(ann, "story " + i + " #tag0");
        }
        HomeActivity home = home();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(HomeActivity.TRENDING_HASHTAGS);
        View trending = fragment(home, TrendingHashtagsFragment.class).getView();
        int[] names = {R.id.fragment_trending_hashtags_tv_hashtag1, R.id.fragment_trending_hashtags_tv_hashtag2, R.id.fragment_trending_hashtags_tv_hashtag3,
                R.id.fragment_trending_hashtags_tv_hashtag4, R.id.fragment_trending_hashtags_tv_hashtag5, R.id.fragment_trending_hashtags_tv_hashtag6,
                R.id.fragment_trending_hashtags_tv_hashtag7};
        // Waits until the first slot shows tag0; then each of the seven slots must show some tag.
        AppRun.idleUntil(() -> "tag0".equals(((TextView) trending.findViewById(names[0])).getText().toString()));
        for (int id : names) {
            assertTrue(((TextView) trending.findViewById(id)).getText().toString().startsWith("tag"));
        }
        // The trending list is also kept under the TRENDING_HASHTAGS key in Remember.
        assertTrue(Remember.getString("TRENDING_HASHTAGS", "").contains("tag0"));

        // long-press plays the story (newest first, 20 a page): a tap on its cover shows the first
        // fling, each tap of a second finger the next one, the second page coming by next_href
        trending.findViewById(R.id.fragment_trending_hashtags_rl_hashtag_1).performLongClick();
        assertTrue(home.getFlingPresenter().isDisplaying());
        View cover = home.findViewById(R.id.hashtag_story_intro_hashtag);
        // Walks up from the intro text to the first ancestor that has a click listener, since the
        // tap is handled there.
        while (!cover.hasOnClickListeners()) {
            cover = (View) cover.getParent();
        }
        cover.performClick();
        // Newest first: story 21 shows first, and once story 21 down to story 1 have each had a
        // tap, story 0 should show; the 21st, story 1, is the first fling of the second page.
        for (int i = 21; i > 0; i--) {
            // The trailing space keeps "story 1 " from matching "story 10" through "story 19".
            String shown = "story " + i + " ";
            AppRun.idleUntil(() -> shownText(home, shown) != null);
            secondFingerTap(shownText(home, shown));
        }
        // All 22 story flings must end up with Mia among their viewers on the server.
        AppRun.idleUntil(() -> shownText(home, "story 0 ") != null
                && server.store.flings.values().stream().filter(f -> f.media.text.startsWith("story ")).allMatch(f -> f.viewers.contains(me.id)));
    }

    @Test
    public void rowChatsWhenMutualOpensTheAuthorsProfileAndDoubleTapsToReact() throws Exception {
        // Following each other is what shows the row's chat button, checked below.
        server.store.follow(me, ann);
        server.store.follow(ann, me);
        textFling(ann, "mutual");
        HomeActivity home = home();
        AppRun.idleUntil(() -> rows(home).getCount() == 1);
        DBFling fling = item(home, 0);
        until(() -> row(home, fling) != null && row(home, fling).findViewById(R.id.row_feed_alpha).getVisibility() == View.INVISIBLE);

        // chat, shown as both follow each other
        View chat = row(home, fling).findViewById(R.id.row_feed_iv_chat);
        assertEquals(View.VISIBLE, chat.getVisibility());
        // Each waitASecond before a new screen keeps Home from turning it away.
        waitASecond();
        chat.performClick();
        AppRun.idleUntil(() -> shown(home) instanceof ChatFragment);
        // Opening the chat stores a conversation with Ann in the app's database.
        assertEquals("ann", FlingApp.getDbHelper().getConversationDao().queryForAll().get(0).getUser().getUsername());
        home.onBackPressed();

        // a tap on the author opens the profile
        waitASecond();
        row(home, fling).findViewById(R.id.row_feed_user_info).performClick();
        wait(300);
        AppRun.idleUntil(() -> shown(home) instanceof OtherProfileFragment && AppRun.visibleTexts(shown(home).getView()).contains("ann"));
        home.onBackPressed();

        // a double tap opens the reaction composer for the fling
        waitASecond();
        // Two clicks in a row make the double tap.
        row(home, fling).performClick();
        row(home, fling).performClick();
        AppRun.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("ComposeReactionFragment") != null);
    }

    @Test
    public void editModeDeletesReportsAndBlocks() throws Exception {
        // Four flings from three senders: one for each of delete and report, two from Cem so a
        // single block removes both.
        Store.User bob = server.store.createUser("bob@example.com", "secret12", "Bob", "bob", "1991-02-03", "male");
        Store.User cem = server.store.createUser("cem@example.com", "secret12", "Cem", "cem", "1991-02-03", "male");
        textFling(cem, "block me");
        textFling(cem, "block me too");
        Store.Fling reported = textFling(bob, "report me");
        Store.Fling deleted = textFling(ann, "delete me");
        HomeActivity home = home();
        // the host runs the chat service that the app started: blocking goes over the chat too
        chat = Robolectric.buildService(XMPPService.class, chatStart).create().startCommand(0, 1);
        // Waits for both the authenticated chat connection and all four rows before edit mode is
        // entered.
        AppRun.idleUntil(() -> chat.get().getXMPPConnection() != null && chat.get().getXMPPConnection().isAuthenticated() && rows(home).getCount() == 4);
        feedView(home, R.id.toolbar_home_iv_menu).performClick();
        wait(500);

        // delete: the fling slides out, and leaves Mia's feed on the server
        until(() -> row(home, flingOf(home, deleted)) != null);
        row(home, flingOf(home, deleted)).findViewById(R.id.feed_row_delete).performClick();
        answer(DialogAction.POSITIVE);
        // Gives the slide-out time to finish before the rows are counted.
        wait(700);
        // Deleting removes the fling from Mia's feed on the server (removedBy) and from the list,
        // leaving 3.
        AppRun.idleUntil(() -> deleted.removedBy.contains(me.id) && rows(home).getCount() == 3);
        assertEquals(3, localFeed(FeedFragment.TAB_WORLD).size());

        // report with a reason
        waitASecond();
        row(home, flingOf(home, reported)).findViewById(R.id.feed_row_report).performClick();
        answer(DialogAction.POSITIVE);
        AppRun.idleUntil(() -> shown(home) instanceof ReportFragment);
        wait(100);
        ListView reasons = (ListView) shown(home).getView().findViewById(R.id.fragment_report_lv_reasons);
        // Picks the reason at list position 1; the server must then record it as "spam".
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        shown(home).getView().findViewById(R.id.fragment_report_bn_report).performClick();
        // The report targets the fling's id as a string, and the reported fling also leaves the
        // list, leaving Cem's 2.
        AppRun.idleUntil(() -> server.store.reports.stream().anyMatch(r -> r.reporterId() == me.id && r.target().equals("" + reported.id) && "spam".equals(r.reason()))
                && rows(home).getCount() == 2);

        // block the sender: both of Cem's flings leave the feed
        waitASecond();
        until(() -> row(home, item(home, 0)) != null);
        // After the delete and the report only Cem's flings are left, so row 0 is one of his.
        row(home, item(home, 0)).findViewById(R.id.feed_row_block).performClick();
        answer(DialogAction.POSITIVE);
        // Blocking Cem clears both of his flings, leaving 0 rows and an empty stored feed.
        AppRun.idleUntil(() -> server.store.blocked(me.id, cem.id) && rows(home).getCount() == 0);
        assertTrue(localFeed(FeedFragment.TAB_WORLD).isEmpty());
    }

    @Test
    public void ownFlingsReactionsPlayInTheDisplayerAndAreMarkedSeen() throws Exception {
        Store.Media text = server.store.newMedia();
        text.type = "Text";
        text.text = "mine";
        // A fling Mia sent herself, so it shows on her own profile page.
        Store.Fling mine = server.store.createFling(me, text);
        Store.Reaction[] reactions = new Store.Reaction[2];
        String[] words = {"nice", "cool"};
        for (int i = 0; i < 2; i++) {
            Store.Media m = server.store.newMedia();
            m.type = "Text";
            m.text = words[i];
            // The first reaction is Ann's and the second comes from a newly made user, so the two
            // come from different senders.
            reactions[i] = server.store.createReaction(i == 0 ? ann : server.store.createUser("bob@example.com", "secret12", "Bob", "bob", "1991-02-03", "male"), mine, m);
        }
        HomeActivity home = home();
        // Own flings live on the profile page, not in the feed.
        home.findViewById(R.id.activity_home_iv_nav_profile).performClick();
        ListView flings = (ListView) home.findViewById(R.id.profile_listview);
        until(() -> flings.findViewById(R.id.row_profile_alpha) != null && flings.findViewById(R.id.row_profile_alpha).getVisibility() == View.INVISIBLE);

        // hold the fling open; each tap of a second finger plays the next reaction, which is seen
        flings.findViewById(R.id.row_profile_main_layout).performLongClick();
        AppRun.idleUntil(() -> shownText(home, "mine") != null);
        // The first tap moves from the fling to the first reaction, which is then marked seen on
        // the server.
        secondFingerTap(shownText(home, "mine"));
        AppRun.idleUntil(() -> shownText(home, "nice") != null && reactions[0].seen);
        // The second reaction is still unseen, so seen is set only as each one plays.
        assertFalse(reactions[1].seen);
        secondFingerTap(shownText(home, "nice"));
        AppRun.idleUntil(() -> shownText(home, "cool") != null && reactions[1].seen);
        secondFingerTap(shownText(home, "cool"));
        // A tap on the last reaction closes the displayer.
        assertFalse(home.getFlingPresenter().isDisplaying());
    }

    @Test
    public void searchFindsUsersPageByPageFollowsChatsAndOpensProfiles() throws Exception {
        server.store.follow(me, ann);
        server.store.follow(ann, me);
        // The 21 Annies plus Ann make 22 matches for "ann": a first page of 20 and 2 more.
        for (int i = 0; i < 21; i++) {
            server.store.createUser("annie" + i + "@example.com", "secret12", "Annie", "annie" + i, "1991-02-03", "female");
        }
        HomeActivity home = home();
        search(home, "nobody");
        // nothing found: the app says so, and its OK goes back to the search field
        assertEquals(home.getString(R.string.search_user_not_found), answer(DialogAction.POSITIVE));
        AppRun.idleUntil(() -> shown(home) instanceof SearchUsersFragment);

        search(home, "ann");
        ListView results = (ListView) shown(home).getView().findViewById(R.id.search_lv);
        AppRun.idleUntil(() -> results.getAdapter().getCount() >= 20);
        // Selecting row 19, the end of the first page, brings on the next page; the footer is left
        // out of the count of 22.
        results.setSelection(19);
        AppRun.idleUntil(() -> results.getAdapter().getCount() - results.getFooterViewsCount() == 22);
        // Scrolled back to the top so the rows looked up below are on screen.
        results.setSelection(0);
        wait(100);

        // follow from a row; chat with Ann, who follows Mia back; open a profile
        View annie = rowOf(results, "annie0");
        annie.findViewById(R.id.row_search_iv_follow).performClick();
        Store.User annie0 = server.store.userByLogin("annie0");
        AppRun.idleUntil(() -> server.store.follows(me.id, annie0.id));
        dismissDialogs();
        waitASecond();
        rowOf(results, "ann").findViewById(R.id.row_search_iv_chat).performClick();
        AppRun.idleUntil(() -> shown(home) instanceof ChatFragment);
        home.onBackPressed();
        waitASecond();
        rowOf(results, "annie0").performClick();
        AppRun.idleUntil(() -> shown(home) instanceof OtherProfileFragment);
    }

    /** Opens the search from the feed's toolbar, types the term and searches. */
    private static void search(HomeActivity home, String term) throws InterruptedException {
        waitASecond();
        // The toolbar's search is tapped only when the search screen is not already shown, so a
        // second search reuses the open field.
        if (!(shown(home) instanceof SearchUsersFragment)) {
            feedView(home, R.id.toolbar_home_iv_search).performClick();
        }
        waitASecond();
        ((EditText) home.findViewById(R.id.search_users_input)).setText(term);
        home.findViewById(R.id.search_users_search_btn).performClick();
        wait(100);
    }

    /** The search result row showing the username. */
    private static View rowOf(ListView list, String username) {
        // Only rows on screen are children of the list, so the username must be visible; when none
        // matches, the test fails with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.row_search_tv_username);
            if (name != null && name.getText().toString().equals(username)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + username);
    }

    /** The fragment on top of Home's container. */
    private static Fragment shown(HomeActivity home) {
        // The fragment now in Home's container, which is the last one shown.
        return home.getSupportFragmentManager().findFragmentById(home.getFragmentContainer());
    }

    /** The shown text view whose text starts so. */
    private static TextView shownText(HomeActivity home, String start) {
        // Breadth-first walk from the window's decor view: views is both the queue and the list of
        // visited views.
        List<View> views = new java.util.ArrayList<>();
        views.add(home.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            // isShown skips text views that are hidden or under a hidden parent.
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(start)) {
                return (TextView) v;
            }
            for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) {
                views.add(((ViewGroup) v).getChildAt(j));
            }
        }
        return null;
    }

    /** A second finger taps the view while the first holds the fling open. */
    private static void secondFingerTap(View v) {
        // Two pointers: pointer 0 is the holding finger, pointer 1 the tapping one.
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Puts pointer index 1 into the action's index bits: with a shift of 8, index is 0x100, so
        // the down action is 5 | 0x100 = 0x105.
        int index = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Pointer count 2, precision 1 on both axes, every coordinate zero; only the action and
        // the pointers matter to the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | index, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | index, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Answers the dialog shown last with the button; returns the dialog's message. */
    private static String answer(DialogAction button) throws Exception {
        // Waits until the latest dialog is a MaterialDialog and showing, so a dialog opened late
        // is not missed.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(button).performClick();
        wait(10);
        // The message is read after the click; the dialog object still holds its views once
        // closed.
        return dialog.getContentView().getText().toString();
    }

    private static DBFling flingOf(HomeActivity home, Store.Fling sent) {
        // Returns the loaded row whose id is the server fling's id, or null when the list has no
        // such fling.
        for (int i = 0; i < rows(home).getCount(); i++) {
            if (item(home, i).getId() == sent.id) {
                return item(home, i);
            }
        }
        return null;
    }

    /** Answers the app's first-time hints. */
    private static void dismissDialogs() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Does nothing when no dialog is showing, so calling it when no hint came up does no harm.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        wait(10);
    }
}
