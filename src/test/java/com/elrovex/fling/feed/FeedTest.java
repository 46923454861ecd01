package com.elrovex.fling.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.app.services.FlingsFetchService;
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

import com.liulishuo.filedownloader.services.FileDownloadService;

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
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The feed's jobs (AREAS.md C), from AuthActivity, logged in, against the server replacement, with
 * flings that another user of the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private FlingServer server;
    private Store.User me;
    private Store.User ann;

    private org.robolectric.android.controller.ActivityController<HomeActivity> controller;

    /** Closes the screen (it leaves the event bus) and undoes Glide's once-per-process setup. */
    @org.junit.After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        java.lang.reflect.Method glideTearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
    }

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // The host runs FileDownloader's download service in this process and answers its bind.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
        // and has free space in the cache the downloads go to
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 100000, 100000, 100000);
        me = AppRun.logIn("mia@example.com", "secret12", "Mia", "mia");
        ann = server.store.createUser("ann@example.com", "secret12", "Ann", "ann", "1991-02-03", "female");
    }

    /** Another user of the app sends a text fling. */
    private Store.Fling textFling(Store.User sender, String text) {
        Store.Media media = server.store.newMedia();
        media.type = "Text";
        media.text = text;
        return server.store.createFling(sender, media);
    }

    /** Another user sends an image fling, its picture uploaded to the server, which serves it back. */
    private Store.Fling imageFling(Store.User sender) {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Store.Upload upload = server.store.newUpload(sender, ".png");
        upload.data = png.toByteArray();
        upload.contentType = "image/png";
        Store.Media media = server.store.newMedia();
        media.type = "Image";
        media.url = "http://localhost:8080/uploads/" + upload.key;
        return server.store.createFling(sender, media);
    }

    /** Launches the app logged in and opens the feed page. */
    private HomeActivity home() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(auth).getNextStartedActivity()).setup();
        HomeActivity home = controller.get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(HomeActivity.FEED);
        runFetches();
        return home;
    }

    /** The host runs the feed fetches the app started (an IntentService each). */
    private static void runFetches() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(FlingsFetchService.class.getName())) {
                Robolectric.buildIntentService(FlingsFetchService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** Lets the main looper's clock run on (animations, delayed posts). */
    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** As AppRun.idleUntil, with the main looper's clock running on (downloads report on a timer). */
    private static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        AppRun.idleUntil(() -> {
            wait(20);
            return condition.call();
        });
    }

    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static View feedView(HomeActivity home, int id) {
        return fragment(home, FeedFragment.class).getView().findViewById(id);
    }

    private static ListAdapter rows(HomeActivity home) {
        ListAdapter adapter = ((ListView) feedView(home, R.id.list_view)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The row view on screen that shows the fling. */
    private static View row(HomeActivity home, DBFling fling) {
        wait(50);
        ListView list = (ListView) feedView(home, R.id.list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i - list.getHeaderViewsCount();
            if (position >= 0 && position < rows(home).getCount() && ((DBFling) rows(home).getItem(position)).getId().equals(fling.getId())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static DBFling item(HomeActivity home, int position) {
        return (DBFling) rows(home).getItem(position);
    }

    private static List<DBFling> localFeed(int feed) {
        return FlingManager.getLocalFlingFeed(feed);
    }

    @Test
    public void feedsLoadPageByNextHrefAndRefreshOnNewFlingsPush() throws Exception {
        for (int i = 0; i < 45; i++) {
            textFling(ann, "hello " + i);
        }
        // the server sends 20 a page; the list asks for the page at next_href as its end comes into view
        HomeActivity home = home();
        AppRun.idleUntil(() -> rows(home).getCount() == 45);
        assertEquals(45, localFeed(FeedFragment.TAB_WORLD).size());
        int all = 45;

        // a new-flings push shows the banner; its tap refreshes the feed
        textFling(ann, "fresh");
        Intent push = new Intent(home, FlingGcmListenerService.class).putExtra("payload", "{\"type\":\"new_fling_recieved\"}");
        Robolectric.buildService(FlingGcmListenerService.class, push).create().startCommand(0, 1);
        View banner = feedView(home, R.id.indicator_more_flings);
        AppRun.idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        wait(100);
        runFetches();
        AppRun.idleUntil(() -> rows(home).getCount() == all + 1);
        assertEquals("fresh", item(home, 0).getMedia().getText());

        // following feed, pulled to refresh once Mia follows Ann
        server.store.follow(me, ann);
        feedView(home, R.id.toolbar_home_tv_following).performClick();
        ((PullToRefreshContainer) feedView(home, R.id.feed_pullDownListView)).startRefresh();
        wait(100);
        runFetches();
        AppRun.idleUntil(() -> localFeed(FeedFragment.TAB_FOLLOWING).size() == all + 1 && rows(home).getCount() == all + 1);
    }

    @Test
    public void holdShowsFlingAndReleaseMarksItViewed() throws Exception {
        Store.Fling image = imageFling(ann);
        Store.Fling sent = textFling(ann, "hold me");
        HomeActivity home = home();
        AppRun.idleUntil(() -> rows(home).getCount() == 2);
        DBFling fling = flingOf(home, sent);
        // the image fling's picture comes down from the server into the downloader's cache
        until(() -> FlingDownloader2.getInstance().getFile(flingOf(home, image)) != null);
        until(() -> FlingDownloader2.getInstance().getFile(fling) != null
                && row(home, fling).findViewById(R.id.row_feed_alpha).getVisibility() == View.INVISIBLE);

        row(home, fling).performLongClick();
        wait(600);
        assertTrue(home.getFlingPresenter().isDisplaying());
        assertTrue(AppRun.visibleTexts(home.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("hold me")));
        home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(home.getFlingPresenter().isDisplaying());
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
        dismissDialogs();

        // follow, then unfollow and take it back from the dialog
        row(home, fling).findViewById(R.id.row_feed_iv_follow).performClick();
        AppRun.idleUntil(() -> server.store.follows(me.id, ann.id));
        dismissDialogs();
        row(home, fling).findViewById(R.id.row_feed_iv_follow).performClick();
        AppRun.idleUntil(() -> !server.store.follows(me.id, ann.id));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        AppRun.idleUntil(() -> server.store.follows(me.id, ann.id));
    }

    @Test
    public void trendingShowsSevenHashtagsAndPlaysAHashtagStory() throws Exception {
        for (int i = 1; i < 8; i++) {
            textFling(ann, "#tag" + i);
        }
        textFling(ann, "#tag0");
        for (int i = 0; i < 23; i++) {
            textFling(ann, "story " + i + " #tag0");
        }
        HomeActivity home = home();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(HomeActivity.TRENDING_HASHTAGS);
        View trending = fragment(home, TrendingHashtagsFragment.class).getView();
        int[] names = {R.id.fragment_trending_hashtags_tv_hashtag1, R.id.fragment_trending_hashtags_tv_hashtag2, R.id.fragment_trending_hashtags_tv_hashtag3,
                R.id.fragment_trending_hashtags_tv_hashtag4, R.id.fragment_trending_hashtags_tv_hashtag5, R.id.fragment_trending_hashtags_tv_hashtag6,
                R.id.fragment_trending_hashtags_tv_hashtag7};
        AppRun.idleUntil(() -> "tag0".equals(((TextView) trending.findViewById(names[0])).getText().toString()));
        for (int id : names) {
            assertTrue(((TextView) trending.findViewById(id)).getText().toString().startsWith("tag"));
        }
        assertTrue(Remember.getString("TRENDING_HASHTAGS", "").contains("tag0"));

        // long-press plays the story
        trending.findViewById(R.id.fragment_trending_hashtags_rl_hashtag_1).performLongClick();
        assertTrue(home.getFlingPresenter().isDisplaying());
    }

    private static DBFling flingOf(HomeActivity home, Store.Fling sent) {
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
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        wait(10);
    }
}
