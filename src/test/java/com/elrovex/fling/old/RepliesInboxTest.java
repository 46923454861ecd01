package com.elrovex.fling.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The older version's replies inbox: conversations synced from GET /api/v2/conversations, favourites, chat. */
@RunWith(RobolectricTestRunner.class)
public class RepliesInboxTest {

    @After
    public void end() throws Exception {
        AppRun.endProcess();
    }

    /** The server's favourites of the signed-in user, as GET /api/v2/favourites answers. */
    private static String favourites() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/api/v2/favourites").openConnection();
        c.setRequestProperty("Authorization", ApiClient.getToken());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A synced conversation shows under recent; the star makes it a favourite on the server; a tap opens the chat. */
    @Test
    public void conversationFavouritedAndOpened() throws Exception {
        FlingServer server = AppRun.server();
        Store.User me = OldApp.signIn(server, "ann@example.com", "Ann");
        Store.User bob = server.store.createUser("bob@example.com", "secret2", "Bob", "bob", "1990-01-01", "male");
        server.store.addMessage(null, bob, me, "hey Ann", null);

        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("multiple_chats", true)).setup().get();
        ExpandableListView list = main.findViewById(R.id.listViewPrivateFlings);
        // The host runs the sync the screen asked for.
        assertEquals(0, OldApp.sync().stats.numIoExceptions);
        assertEquals(1, ConversationDbModel.count(ConversationDbModel.class, null, null));
        AppRun.idleUntil(() -> AppRun.visibleTexts(list).contains("hey Ann"));

        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            row = list.getChildAt(i).findViewById(R.id.checkBoxFavouritesStar) != null ? list.getChildAt(i) : null;
        }
        row.findViewById(R.id.checkBoxFavouritesStar).performClick();
        AppRun.idleUntil(() -> favourites().contains(bob.jid));
        assertTrue(ConversationDbModel.listAll(ConversationDbModel.class).get(0).getUserIsFavourite());

        shadowOf(Looper.getMainLooper()).idle();
        View front = null;
        for (int i = 0; i < list.getChildCount() && front == null; i++) {
            front = list.getChildAt(i).findViewById(R.id.front);
        }
        long t = SystemClock.uptimeMillis();
        front.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        front.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.jid, chat.getStringExtra("chat_jid"));
    }
}
