/*
 * Drives the replies inbox under Robolectric against the local test server. Each test signs Ann in
 * through OldApp and creates partners in the server store, then calls inbox. inbox seeds one
 * message per partner, starts MainActivity with the multiple_chats extra, runs the sync through
 * OldApp and waits until the first partner's message shows in the list. The star, undo and tap
 * checks then compare the local ConversationDbModel table with the server's own state. The server
 * side is read either straight from the store or over HTTP by favourites, using the app's token.
 */
package com.elrovex.fling.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.activities.ChatActivity;
import com.elrovex.fling.activities.MainActivity;
import com.elrovex.fling.db.models.ConversationDbModel;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The older version's replies inbox: conversations synced from GET /api/v2/conversations, favourites, chat. */
@RunWith(RobolectricTestRunner.class)
public class RepliesInboxTest {

    /**
     * Runs after every test, failed ones included, so each test ends through AppRun.endProcess
     * before the next one signs in again.
     */
    @After
    public void end() throws Exception {
        AppRun.endProcess();
    }

    /** The server's favourites of the signed-in user, as GET /api/v2/favourites answers. */
    private static String favourites() throws Exception {
        // A plain HTTP request outside the app's client, so the assertion sees what the server
        // holds rather than anything the app has cached.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/api/v2/favourites").openConnection();
        // Reuses the app's current token, so the answer is the signed-in user's favourites; the
        // caller must have signed in first.
        c.setRequestProperty("Authorization", ApiClient.getToken());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The test sets server and me before it calls inbox, which reads both and fills main.
     */
    private FlingServer server;
    private Store.User me;
    private MainActivity main;

    /** Conversations of the signed-in user with the others, synced, on the replies page: the list. */
    private ExpandableListView inbox(Store.User... others) throws Exception {
        // One incoming message from each partner to me, so that each partner becomes one
        // conversation once the sync runs.
        for (Store.User other : others) {
            server.store.addMessage(null, other, me, "hey from " + other.firstName, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("multiple_chats", true)).setup().get();
        ExpandableListView list = main.findViewById(R.id.listViewPrivateFlings);
        // The host runs the sync the screen asked for.
        assertEquals(0, OldApp.sync().stats.numIoExceptions);
        // One local conversation per partner: inbox(cid, bob) expects 2.
        assertEquals(others.length, ConversationDbModel.count(ConversationDbModel.class, null, null));
        // Waits for the first partner's text on screen, so at least one partner must be passed.
        AppRun.idleUntil(() -> AppRun.visibleTexts(list).contains("hey from " + others[0].firstName));
        return list;
    }

    /** The first row under the list with the view of this id; its view. */
    private static View inRow(ExpandableListView list, int id) {
        // Idles first so that list updates posted by earlier clicks or swipes have reached the
        // rows before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the rows currently attached as children are searched, in child order; the first
        // match wins, and null comes back if no row has the id.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                return list.getChildAt(i).findViewById(id);
            }
        }
        return null;
    }

    /** A synced conversation shows under recent; the star makes it a favourite on the server, again (confirmed) not; a tap opens the chat. */
    @Test
    public void conversationFavouritedUnfavouritedAndOpened() throws Exception {
        server = AppRun.server();
        me = OldApp.signIn(server, "ann@example.com", "Ann");
        Store.User bob = server.store.createUser("bob@example.com", "secret2", "Bob", "bob", "1990-01-01", "male");
        ExpandableListView list = inbox(bob);

        // The first tap stars the row. The test waits until the server lists bob's jid among the
        // favourites, then expects the local row to agree.
        inRow(list, R.id.checkBoxFavouritesStar).performClick();
        AppRun.idleUntil(() -> favourites().contains(bob.jid));
        assertTrue(ConversationDbModel.listAll(ConversationDbModel.class).get(0).getUserIsFavourite());
        // Tapping the star again asks for confirmation; only the dialog's positive button removes
        // the favourite, locally and on the server.
        inRow(list, R.id.checkBoxFavouritesStar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> !favourites().contains(bob.jid));
        assertFalse(ConversationDbModel.listAll(ConversationDbModel.class).get(0).getUserIsFavourite());

        View front = inRow(list, R.id.front);
        // A down then an up on the row's front view counts as a tap; it must start ChatActivity
        // for bob's jid.
        OldApp.touch(front, MotionEvent.ACTION_DOWN, 10);
        OldApp.touch(front, MotionEvent.ACTION_UP, 10);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.jid, chat.getStringExtra("chat_jid"));
    }

    /** A far swipe right deletes a conversation with undo: undo keeps it; the next tap on another row commits the delete, here and on the server. */
    @Test
    public void farSwipeDeletesWithUndo() throws Exception {
        server = AppRun.server();
        me = OldApp.signIn(server, "ann@example.com", "Ann");
        Store.User bob = server.store.createUser("bob@example.com", "secret2", "Bob", "bob", "1990-01-01", "male");
        Store.User cid = server.store.createUser("cid@example.com", "secret3", "Cid", "cid", "1990-01-01", "male");
        ExpandableListView list = inbox(cid, bob);

        // Round 0 swipes the first row 200 far and then undoes, so both conversations remain.
        // Round 1 swipes again and leaves the delete pending. Each one-second idle lets the posted
        // row work finish.
        for (int round = 0; round < 2; round++) {
            View front = inRow(list, R.id.front);
            OldApp.swipe(front, 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (round == 0) {
                inRow(list, R.id.undo).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertEquals(2, ConversationDbModel.count(ConversationDbModel.class, null, null));
            }
        }
        // Keeps the last front view that is still shown, which is the row not swiped away; tapping
        // it commits the pending delete and opens that chat.
        View other = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.front);
            other = row != null && row.isShown() ? row : other;
        }
        OldApp.touch(other, MotionEvent.ACTION_DOWN, 10);
        OldApp.touch(other, MotionEvent.ACTION_UP, 10);
        // The delete must reach the server: exactly one partner is left there, and one row is left
        // locally.
        AppRun.idleUntil(() -> server.store.conversationPartners(me).size() == 1);
        assertEquals(1, ConversationDbModel.count(ConversationDbModel.class, null, null));
        // The surviving conversation must match in three places: the local table, the server, and
        // the chat the tap opened.
        String kept = ConversationDbModel.listAll(ConversationDbModel.class).get(0).getUserJid();
        assertEquals(server.store.conversationPartners(me).get(0).jid, kept);
        assertEquals(kept, shadowOf(main).getNextStartedActivity().getStringExtra("chat_jid"));
    }
}
