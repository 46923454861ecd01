package com.elrovex.fling.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.activities.SendTextFlingActivity;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;
import com.elrovex.fling.utils.PreferenceUtils;
import com.elrovex.fling.utils.SendingFlingBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The older version's send screens, started by intent with a new-fling bundle, against POST /api/v2/flings. */
@RunWith(RobolectricTestRunner.class)
public class SendFlingTest {

    private FlingServer server;
    private Store.User me;
    private SendTextFlingActivity activity;

    @Before
    public void start() throws Exception {
        server = AppRun.server();
        me = OldApp.signIn(server, "ann@example.com", "Ann");
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.setFloat(app, "userLat", 52.5f);
        PreferenceUtils.setFloat(app, "userLong", 13.4f);
        SendingFlingBundle bundle = new SendingFlingBundle();
        bundle.setSequence(0);
        activity = Robolectric.buildActivity(SendTextFlingActivity.class,
                new Intent(app, SendTextFlingActivity.class).putExtra("sending_fling_bundle", bundle)).setup().get();
        ((EditText) activity.findViewById(R.id.editTextTextFlingToSend)).setText("hello world");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void end() throws Exception {
        AppRun.endProcess();
    }

    /** Dragging the send button up sends the text; the receiver's marker lands on the map. */
    @Test
    public void dragUpSendsTheTextAndMarksTheReceivers() throws Exception {
        Store.User bob = server.store.createUser("bob@example.com", "secret2", "Bob", null, "1990-01-01", "male");
        bob.location.addProperty("lat", 40.7);
        bob.location.addProperty("lng", -74.0);
        ViewGroup map = activity.findViewById(R.id.mapLayout);
        int markers = map.getChildCount();

        View send = activity.findViewById(R.id.buttonSendFling);
        long t = SystemClock.uptimeMillis();
        send.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 200, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppRun.idleUntil(() -> map.getChildCount() == markers + 1);

        Store.Fling fling = server.store.flings.values().iterator().next();
        assertEquals(me.id, fling.senderId);
        assertEquals("hello world", fling.media.text);
        assertEquals(52.5, me.location.get("lat").getAsDouble(), 1e-4);
        assertNotNull(FlingDbModel.find(FlingDbModel.class, "FLING_ID = ?", "" + fling.id).get(0));
    }

    /** Back with an unsent fling asks before discarding it. */
    @Test
    public void backAsksBeforeDiscarding() throws Exception {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("exitDialog"));
        assertEquals(0, server.store.flings.size());
    }
}
