/*
 * Robolectric tests of the older main screen, a two-page pager with the inbox on page 0 and the
 * composer on page 1, for Ann signed in on a local server. Tests create Bob and his flings
 * directly in the server's store, sync them into the local FlingDbModel table, and open the inbox
 * through inboxWith. They then act on the list with synthetic taps, holds and swipes and check the
 * server's store, the local table and the list. The inbox adapter holds one extra item before the
 * fling rows and one after, so fling rows start at position 1 and the count is always 2 more than
 * the number of flings.
 */
package com.elrovex.fling.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.activities.MainActivity;
import com.elrovex.fling.activities.PrivateReplyActivity;
import com.elrovex.fling.activities.SettingsActivity;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;
import com.elrovex.fling.utils.SendingFlingBundle;
import com.elrovex.fling.utils.SyncManager;
import com.elrovex.fling.views.ViewWithImageMaskAndGradientBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.IntStream;

/** The older version's main screen (inbox and composer), started by intent, signed in through /api/v2. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private FlingServer server;
    private Store.User me;
    private Application app;

    @Before
    public void signIn() throws Exception {
        server = AppRun.server();
        app = RuntimeEnvironment.getApplication();
        // Also binds the chat service and stores the session credentials that later API calls use.
        me = OldApp.signIn(server, "ann@example.com", "Ann");
    }

    @After
    public void end() throws Exception {
        // Runs after every test, so each one starts from a fresh process and server.
        AppRun.endProcess();
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /**
     * The inbox's Settings open the older settings screen: the stored values show, the fling
     * notifications switch lets a new-fling push notify, and an edit is saved on the server on back.
     */
    @Test
    public void opensOnTheComposerWithTheInboxBesideAndItsSettings() throws Exception {
        MainActivity main = start();
        ViewPager pager = main.findViewById(R.id.pager);
        // The screen opens on the composer, the second of two pages.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        // Idles before the switch so the pager's initial work is done.
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.buttonSettings).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        List<String> texts = AppRun.visibleTexts(settings.getWindow().getDecorView());
        // The settings screen shows the values stored for Ann on the server, with her birth date
        // in day/month/year form.
        assertTrue(texts.toString(), texts.containsAll(List.of("50", "Ann", "ann@example.com", "01/01/1990")));

        // Turning on fling notifications is what allows the following push to post a notification.
        settings.findViewById(R.id.flingNotificationsCheckBox).performClick();
        Store.Fling fling = flingFromBob();
        // The payload is JSON built by hand: the fling's id and the type new_fling.
        OldApp.push(new Intent().putExtra("payload", "{\"id\": " + fling.id + ", \"type\": \"new_fling\"}"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, for the pushed fling.
        AppRun.idleUntil(() -> shadowOf(notifications).size() == 1);

        ((EditText) settings.findViewById(R.id.firstNameEditText)).setText("Anna");
        // A position fix must be available before back, which sends the profile change.
        OldApp.locate();
        settings.onBackPressed();
        AppRun.idleUntil(settings::isFinishing);
        // The server's store updates Ann's user object in place, so the edit can be read from it
        // directly.
        assertEquals("Anna", me.firstName);
    }

    private Store.Fling flingFromBob() {
        // Creates Bob, so a test may call this only once; later flings look Bob up by login
        // instead.
        Store.User bob = server.store.createUser("bob@example.com", "secret2", "Bob", null, "1990-01-01", "male");
        Store.Media media = server.store.newMedia();
        media.type = "Text";
        media.text = "hello there";
        return server.store.createFling(bob, media);
    }

    /** A fling of another user, synced and shown on the inbox page: the list. */
    private ListView inboxWith(MainActivity main) throws Exception {
        // The sync must bring the flings down without I/O errors before the inbox is opened.
        assertEquals(0, OldApp.sync().stats.numIoExceptions);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_widget);
        // Calls the refresh listener from its private field, as a pull-down gesture on the list
        // would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        ListView list = main.findViewById(R.id.listViewFlings);
        // Waits until every local fling has a row, plus the two extra items.
        AppRun.idleUntil(() -> list.getAdapter().getCount() == 2 + FlingDbModel.count(FlingDbModel.class, null, null));
        return list;
    }

    /** Double tap on a received fling opens the reply screen; a short swipe right reports it, on the server. */
    @Test
    public void doubleTapRepliesAndSwipeReports() throws Exception {
        Store.Fling fling = flingFromBob();
        MainActivity main = start();
        ListView list = inboxWith(main);

        // Position 1 is the first fling row; the touches go to its front layer.
        View front = list.getChildAt(1).findViewById(R.id.front);
        OldApp.touch(front, MotionEvent.ACTION_DOWN, 10);
        OldApp.touch(front, MotionEvent.ACTION_UP, 10);
        OldApp.touch(front, MotionEvent.ACTION_DOWN, 10);
        // Two taps in a row at x = 10 form the double tap.
        OldApp.touch(front, MotionEvent.ACTION_UP, 10);
        Intent reply = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivateReplyActivity.class.getName(), reply.getComponent().getClassName());
        // The reply screen is told which fling it answers.
        assertEquals(fling.id, ((SendingFlingBundle) reply.getParcelableExtra("sending_fling_bundle")).getFlingId());

        // A second of clock passes so the tap handling has settled before the swipe starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A swipe of 100 is the short one, which asks to report the fling.
        OldApp.swipe(front, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A count of 2 means only the extra items remain and the reported fling is gone from the
        // list.
        AppRun.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertTrue(server.store.reported(me.id, "fling", "" + fling.id));
        // Reporting also deletes the fling from the local table.
        assertEquals(0, FlingDbModel.count(FlingDbModel.class, null, null));
    }

    /** A far swipe right deletes a fling with undo: undo keeps it; the next tap elsewhere commits the delete (DELETE /api/v2/flings/{id}). */
    @Test
    public void farSwipeDeletesWithUndo() throws Exception {
        Store.Fling older = flingFromBob();
        Store.Media media = server.store.newMedia();
        media.type = "Text";
        media.text = "second";
        // Bob already exists, so he is looked up by login instead of being created again.
        server.store.createFling(server.store.userByLogin("bob@example.com"), media);
        MainActivity main = start();
        ListView list = inboxWith(main);

        View row = list.getChildAt(1);
        // Round 0 swipes and then undoes; round 1 swipes again and leaves the delete pending.
        for (int round = 0; round < 2; round++) {
            View front = row.findViewById(R.id.front);
            // A swipe of 200 is the far one, which deletes with an undo offer.
            OldApp.swipe(front, 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (round == 0) {
                row.findViewById(R.id.undo).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertEquals(2, FlingDbModel.count(FlingDbModel.class, null, null));
                // The row is read again after undo, since the list may have rebuilt its children.
                row = list.getChildAt(1);
            }
        }
        // A tap on a different row commits the pending delete.
        View other = list.getChildAt(2).findViewById(R.id.front);
        OldApp.touch(other, MotionEvent.ACTION_DOWN, 10);
        OldApp.touch(other, MotionEvent.ACTION_UP, 10);
        AppRun.idleUntil(() -> {
            // Each check advances 100 ms of clock so the delete can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return FlingDbModel.count(FlingDbModel.class, null, null) == 1;
        });
        // The newer fling sat at position 1 and was deleted, so the older one is the only row
        // left.
        assertEquals(older.id, (int) FlingDbModel.listAll(FlingDbModel.class).get(0).getFlingId());
    }

    /**
     * Another user's flings come by the sync the screen asks for and show on refresh; a hold shows
     * a text fling's text, an image fling's picture; the release hides it and views it: seen on the server.
     */
    @Test
    public void syncedFlingShowsAndAHoldMarksItSeen() throws Exception {
        Store.Fling fling = flingFromBob();
        // A second fling from Bob, this one with an image.
        Store.Fling image = AppRun.imageFling(server.store.userByLogin("bob@example.com"));

        MainActivity main = start();
        // Starting the screen should have asked the host for at least one sync.
        assertTrue(ShadowContentResolver.getStatus(new Account(SyncManager.ACCOUNT_NAME, SyncManager.ACCOUNT_TYPE),
                SyncManager.AUTHORITY).syncRequests > 0);
        ListView list = inboxWith(main);
        assertTrue(AppRun.visibleTexts(list).toString(), AppRun.visibleTexts(list).contains("Bob"));

        ViewGroup display = main.findViewById(R.id.flingDisplayerContainer);
        hold(list, fling, display, () -> AppRun.visibleTexts(display).contains("hello there"));
        // Releasing the hold marks the fling as viewed on the server.
        AppRun.idleUntil(() -> fling.viewers.contains(me.id));
        assertTrue(FlingDbModel.find(FlingDbModel.class, "FLING_ID = ?", "" + fling.id).get(0).isSeen());
        // The image counts as shown once a visible ViewWithImageMaskAndGradientBar in the display
        // holds a source bitmap.
        hold(list, image, display, () -> IntStream.range(0, display.getChildCount()).mapToObj(display::getChildAt).anyMatch(v ->
                v instanceof ViewWithImageMaskAndGradientBar && v.isShown() && ReflectionHelpers.getField(v, "sourceBitmap") != null));
    }

    /** A finger holds the fling's row until the fling shows as the condition says, then lifts: the fling hides. */
    private static void hold(ListView list, Store.Fling fling, View display, Callable<Boolean> shown) throws Exception {
        // Scans from position 1 past the leading item until it finds the fling's id; the fling
        // must be in the adapter.
        int position = 1;
        while (((FlingDbModel) list.getAdapter().getItem(position)).getFlingId() != fling.id) {
            position++;
        }
        // Child views are indexed from the first visible position, not from the adapter start.
        View front = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.front);
        OldApp.touch(front, MotionEvent.ACTION_DOWN, 10);
        // Keeps the finger down 100 ms past the long-press timeout, so the touch counts as a hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        AppRun.idleUntil(shown);
        OldApp.touch(front, MotionEvent.ACTION_UP, 10);
        // A second of clock after lifting lets the display hide before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, display.getVisibility());
    }

    /** Synced flings come a page of 20 as the inbox opens, the older ones when the list is scrolled to its end. */
    @Test
    public void olderFlingsLoadAtTheEnd() throws Exception {
        Store.Fling oldest = flingFromBob();
        // 24 more flings after the oldest make 25, more than one page of 20.
        for (int i = 0; i < 24; i++) {
            Store.Media media = server.store.newMedia();
            media.type = "Text";
            media.text = "fling " + i;
            server.store.createFling(server.store.userByLogin("bob@example.com"), media);
        }
        // opened once (the first start empties the older version's store), synced while closed, opened again
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().pause().stop().destroy();
        // This sync runs while the screen is closed, so the next start reads the flings from the
        // local table.
        assertEquals(0, OldApp.sync().stats.numIoExceptions);
        MainActivity main = start();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        ListView list = main.findViewById(R.id.listViewFlings);
        // The first page: 20 flings plus the two extra items.
        AppRun.idleUntil(() -> list.getAdapter().getCount() == 2 + 20);

        // Selecting the last item scrolls the list to its end, which asks for the older flings.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppRun.idleUntil(() -> list.getAdapter().getCount() == 2 + 25);
        // Position 25 is the last of the 25 fling rows, which holds the oldest fling.
        assertEquals(oldest.id, (int) ((FlingDbModel) list.getAdapter().getItem(1 + 24)).getFlingId());
    }
}
