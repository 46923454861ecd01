package com.elrovex.fling.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.activities.MainActivity;
import com.elrovex.fling.activities.PrivateReplyActivity;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.features.settings.SettingsActivity;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;
import com.elrovex.fling.utils.SendingFlingBundle;
import com.elrovex.fling.utils.SyncManager;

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
        me = OldApp.signIn(server, "ann@example.com", "Ann");
    }

    @After
    public void end() throws Exception {
        AppRun.endProcess();
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    @Test
    public void opensOnTheComposerWithTheInboxBesideAndSettings() throws Exception {
        MainActivity main = start();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.buttonSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private Store.Fling flingFromBob() {
        Store.User bob = server.store.createUser("bob@example.com", "secret2", "Bob", null, "1990-01-01", "male");
        Store.Media media = server.store.newMedia();
        media.type = "Text";
        media.text = "hello there";
        return server.store.createFling(bob, media);
    }

    /** A fling of another user, synced and shown on the inbox page: the list. */
    private ListView inboxWith(MainActivity main) throws Exception {
        assertEquals(0, OldApp.sync().stats.numIoExceptions);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_widget);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        ListView list = main.findViewById(R.id.listViewFlings);
        AppRun.idleUntil(() -> list.getAdapter().getCount() == 2 + FlingDbModel.count(FlingDbModel.class, null, null));
        return list;
    }

    /** Double tap on a received fling opens the reply screen; a short swipe right reports it, on the server. */
    @Test
    public void doubleTapRepliesAndSwipeReports() throws Exception {
        Store.Fling fling = flingFromBob();
        MainActivity main = start();
        ListView list = inboxWith(main);

        View front = list.getChildAt(1).findViewById(R.id.front);
        OldApp.touch(front, MotionEvent.ACTION_DOWN, 10);
        OldApp.touch(front, MotionEvent.ACTION_UP, 10);
        OldApp.touch(front, MotionEvent.ACTION_DOWN, 10);
        OldApp.touch(front, MotionEvent.ACTION_UP, 10);
        Intent reply = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivateReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(fling.id, ((SendingFlingBundle) reply.getParcelableExtra("sending_fling_bundle")).getFlingId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        OldApp.swipe(front, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertTrue(server.store.reported(me.id, "fling", "" + fling.id));
        assertEquals(0, FlingDbModel.count(FlingDbModel.class, null, null));
    }

    /** A far swipe right deletes a fling with undo: undo keeps it; the next tap elsewhere commits the delete (DELETE /api/v2/flings/{id}). */
    @Test
    public void farSwipeDeletesWithUndo() throws Exception {
        Store.Fling older = flingFromBob();
        Store.Media media = server.store.newMedia();
        media.type = "Text";
        media.text = "second";
        server.store.createFling(server.store.userByLogin("bob@example.com"), media);
        MainActivity main = start();
        ListView list = inboxWith(main);

        View row = list.getChildAt(1);
        for (int round = 0; round < 2; round++) {
            View front = row.findViewById(R.id.front);
            OldApp.swipe(front, 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (round == 0) {
                row.findViewById(R.id.undo).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertEquals(2, FlingDbModel.count(FlingDbModel.class, null, null));
                row = list.getChildAt(1);
            }
        }
        View other = list.getChildAt(2).findViewById(R.id.front);
        OldApp.touch(other, MotionEvent.ACTION_DOWN, 10);
        OldApp.touch(other, MotionEvent.ACTION_UP, 10);
        AppRun.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return FlingDbModel.count(FlingDbModel.class, null, null) == 1;
        });
        assertEquals(older.id, (int) FlingDbModel.listAll(FlingDbModel.class).get(0).getFlingId());
    }

    /** Another user's fling comes by the sync the screen asks for, shows on refresh, and a hold views it: seen on the server. */
    @Test
    public void syncedFlingShowsAndAHoldMarksItSeen() throws Exception {
        Store.Fling fling = flingFromBob();

        MainActivity main = start();
        assertTrue(ShadowContentResolver.getStatus(new Account(SyncManager.ACCOUNT_NAME, SyncManager.ACCOUNT_TYPE),
                SyncManager.AUTHORITY).syncRequests > 0);
        ListView list = inboxWith(main);
        assertTrue(AppRun.visibleTexts(list).toString(), AppRun.visibleTexts(list).contains("Bob"));

        View front = list.getChildAt(1).findViewById(R.id.front);
        OldApp.touch(front, MotionEvent.ACTION_DOWN, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        OldApp.touch(front, MotionEvent.ACTION_UP, 10);
        AppRun.idleUntil(() -> fling.viewers.contains(me.id));
        assertTrue(FlingDbModel.find(FlingDbModel.class, "FLING_ID = ?", "" + fling.id).get(0).isSeen());
    }

    /** Synced flings come a page of 20 as the inbox opens, the older ones when the list is scrolled to its end. */
    @Test
    public void olderFlingsLoadAtTheEnd() throws Exception {
        Store.Fling oldest = flingFromBob();
        for (int i = 0; i < 24; i++) {
            Store.Media media = server.store.newMedia();
            media.type = "Text";
            media.text = "fling " + i;
            server.store.createFling(server.store.userByLogin("bob@example.com"), media);
        }
        // opened once (the first start empties the older version's store), synced while closed, opened again
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().pause().stop().destroy();
        assertEquals(0, OldApp.sync().stats.numIoExceptions);
        MainActivity main = start();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        ListView list = main.findViewById(R.id.listViewFlings);
        AppRun.idleUntil(() -> list.getAdapter().getCount() == 2 + 20);

        list.setSelection(list.getAdapter().getCount() - 1);
        AppRun.idleUntil(() -> list.getAdapter().getCount() == 2 + 25);
        assertEquals(oldest.id, (int) ((FlingDbModel) list.getAdapter().getItem(1 + 24)).getFlingId());
    }
}
