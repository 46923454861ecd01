/*
 * Tests the send screens under Robolectric, with ShadowLegacyMediaStore in place, against the
 * local test server. start signs Ann in and stores a location in preferences, which the text test
 * later finds on the server as her latitude. Each test opens a screen through open with a
 * sequence-0 bundle, and the media tests first write the app-private file "media_file" that the
 * screen reads. dragUp sends the fling; the test then waits for the server store to hold the fling
 * and compares its media. An uploaded file is looked up by the part of the fling's URL after
 * "/uploads/".
 */
package com.elrovex.fling.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.ShadowLegacyMediaStore;
import com.elrovex.fling.activities.SendImageFlingActivity;
import com.elrovex.fling.activities.SendTextFlingActivity;
import com.elrovex.fling.activities.SendVideoFlingActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The older version's send screens, started by intent with a new-fling bundle, against POST /api/v2/flings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLegacyMediaStore.class)
public class SendFlingTest {

    private FlingServer server;
    private Store.User me;
    private Application app;

    @Before
    public void start() throws Exception {
        server = AppRun.server();
        me = OldApp.signIn(server, "ann@example.com", "Ann");
        app = RuntimeEnvironment.getApplication();
        // These preference values travel with the send: the text test expects the server to hold
        // 52.5 as the sender's latitude afterwards.
        PreferenceUtils.setFloat(app, "userLat", 52.5f);
        PreferenceUtils.setFloat(app, "userLong", 13.4f);
    }

    /** A send screen for a new fling (sequence 0), as the composer starts it. */
    private <T extends Activity> T open(Class<T> screen) {
        // Sequence 0 marks a new fling. The bundle goes in under the "sending_fling_bundle" extra,
        // and the looper is idled so work posted during setup runs before the test acts.
        SendingFlingBundle bundle = new SendingFlingBundle();
        bundle.setSequence(0);
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("sending_fling_bundle", bundle)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Drags the send button up, past a fifth of its 400 dp travel. */
    static void dragUp(View send) {
        // All four events share the down time t and are 50 ms apart. The pointer moves from y 400
        // to 200 in two 100-unit steps, well past a fifth (80) of the 400 travel. The two-second
        // idle lets work posted on release run before the caller waits on the server.
        long t = SystemClock.uptimeMillis();
        send.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 200, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Runs after every test, failed ones included, through AppRun.endProcess.
     */
    @After
    public void end() throws Exception {
        AppRun.endProcess();
    }

    /** Dragging the send button up sends the text; the receiver's marker lands on the map. */
    @Test
    public void dragUpSendsTheTextAndMarksTheReceivers() throws Exception {
        Store.User bob = server.store.createUser("bob@example.com", "secret2", "Bob", null, "1990-01-01", "male");
        // Bob needs a stored location for his marker to be placed on the map after the send.
        bob.location.addProperty("lat", 40.7);
        bob.location.addProperty("lng", -74.0);
        SendTextFlingActivity activity = open(SendTextFlingActivity.class);
        ((EditText) activity.findViewById(R.id.editTextTextFlingToSend)).setText("hello world");
        ViewGroup map = activity.findViewById(R.id.mapLayout);
        // Counts the map's children before sending, so a single new child afterwards is the
        // receiver's marker.
        int markers = map.getChildCount();
        dragUp(activity.findViewById(R.id.buttonSendFling));
        AppRun.idleUntil(() -> map.getChildCount() == markers + 1);

        // The store starts empty in this test, so the first fling is the one just sent.
        Store.Fling fling = server.store.flings.values().iterator().next();
        assertEquals(me.id, fling.senderId);
        assertEquals("hello world", fling.media.text);
        // The send also updated Ann's location on the server, from the 52.5 stored in start.
        assertEquals(52.5, me.location.get("lat").getAsDouble(), 1e-4);
        // The fling is stored locally under the id the server gave it; get(0) fails if no row was
        // saved.
        assertNotNull(FlingDbModel.find(FlingDbModel.class, "FLING_ID = ?", "" + fling.id).get(0));
    }

    /** A photo goes up as a form upload to the slot of POST /api/v2/uploads, then as an Image fling with that URL. */
    @Test
    public void dragUpUploadsThePhotoAndSendsIt() throws Exception {
        writePhoto();
        dragUp(open(SendImageFlingActivity.class).findViewById(R.id.buttonSendFling));
        AppRun.idleUntil(() -> !server.store.flings.isEmpty());

        Store.Fling fling = server.store.flings.values().iterator().next();
        assertEquals("Image", fling.media.type);
        // The upload is keyed by the URL's tail after "/uploads/". Its byte count must equal the
        // local file's length, so the photo went up unchanged.
        Store.Upload upload = server.store.uploads.get(fling.media.url.replaceFirst("^.*/uploads/", ""));
        assertEquals(new File(app.getFilesDir(), "media_file").length(), upload.data.length);
    }

    /** The photo being sent, as the camera leaves it in "media_file". */
    private void writePhoto() throws Exception {
        // A 40 by 30 red bitmap, compressed as JPEG at quality 90. openFileOutput writes it to the
        // same getFilesDir()/media_file path the tests later measure.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = app.openFileOutput("media_file", Context.MODE_PRIVATE)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The download button saves the photo to Fling/ on the storage, adds it to the gallery and says so. */
    @Test
    public void downloadSavesThePhoto() throws Exception {
        writePhoto();
        open(SendImageFlingActivity.class).findViewById(R.id.imageButtonDownloadMedia).performClick();
        // The saved copy must appear in the "Fling" folder with the same length as media_file.
        File folder = new File(Environment.getExternalStorageDirectory(), "Fling");
        AppRun.idleUntil(() -> folder.listFiles() != null && folder.listFiles().length == 1
                && folder.listFiles()[0].length() == app.getFileStreamPath("media_file").length());
        // The name is "Image_" followed by a four-digit group and four two-digit groups, ending in
        // ".jpg".
        assertTrue(folder.listFiles()[0].getName().matches("Image_\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.jpg"));
        // The confirmation toast carries the dialog_save_media_title string.
        AppRun.idleUntil(() -> app.getString(R.string.dialog_save_media_title).equals(ShadowToast.getTextOfLatestToast()));
        // The gallery entry is checked through the media store (shadowed here), by the "Fling/"
        // relative path; exactly one row must match.
        try (Cursor gallery = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.RELATIVE_PATH + " = ?", new String[]{"Fling/"}, null)) {
            assertEquals(1, gallery.getCount());
        }
    }

    /** A video goes the same way, as a Video fling; the host's player and frame reader know the clip. */
    @Test
    public void dragUpUploadsTheVideoAndSendsIt() throws Exception {
        // 2048 zero bytes stand in as the clip; only their length is checked on the server.
        byte[] clip = new byte[2048];
        try (FileOutputStream out = app.openFileOutput("media_file", Context.MODE_PRIVATE)) {
            out.write(clip);
        }
        String path = new File(app.getFilesDir(), "media_file").getAbsolutePath();
        // Robolectric's player learns that this file lasts 3000 ms and prepares with no delay; the
        // frame reader gets a 32 by 48 frame at time 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(path), 0, Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888));
        SendVideoFlingActivity activity = open(SendVideoFlingActivity.class);
        // The host opens the clip when the video view's surface is up, as a device does.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // Reads the activity's private videoView field by reflection and calls its prepared
        // listener with the player prepared just above, so the screen sees a ready clip before the
        // drag.
        shadowOf(ReflectionHelpers.<VideoView>getField(activity, "videoView")).getOnPreparedListener().onPrepared(player);
        dragUp(activity.findViewById(R.id.buttonSendFling));
        AppRun.idleUntil(() -> !server.store.flings.isEmpty());

        Store.Fling fling = server.store.flings.values().iterator().next();
        assertEquals("Video", fling.media.type);
        // The uploaded byte count must equal the clip's 2048 bytes.
        assertEquals(clip.length, server.store.uploads.get(fling.media.url.replaceFirst("^.*/uploads/", "")).data.length);
    }

    /** Back with an unsent fling asks before discarding it. */
    @Test
    public void backAsksBeforeDiscarding() throws Exception {
        SendTextFlingActivity activity = open(SendTextFlingActivity.class);
        // Back on a fresh, unsent text screen must show the dialog tagged "exitDialog", and
        // nothing may reach the server.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("exitDialog"));
        assertEquals(0, server.store.flings.size());
    }
}
