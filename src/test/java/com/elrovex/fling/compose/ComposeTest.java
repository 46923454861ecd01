/*
 * Drives the app's compose flows end to end under Robolectric, checking what reaches the server's
 * store. Setup registers two cameras in both the legacy and the camera2 shadows, mounts external
 * storage, fixes media durations and logs in. Each test calls startApp, which fills home, before
 * any helper that reads home. Touches go through press, which draws the window before every event,
 * and the main looper only advances through idle, idleFor or AppRun.idleUntil. Results are read
 * back from server.store, the local profile query and the view tree.
 */
package com.elrovex.fling.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.camera.SimpleCameraHost;
import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.app.services.FlingsFetchService;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.features.authentication.AuthActivity;
import com.elrovex.fling.features.compose.CameraCommonFragment;
import com.elrovex.fling.features.compose.ComposeCameraFragment;
import com.elrovex.fling.features.compose.ComposeFragment;
import com.elrovex.fling.features.compose.ComposeReactionFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;
import com.elrovex.fling.views.CaptionTextView;
import com.elrovex.fling.views.LoadingView;
import com.tumblr.remember.Remember;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Compose: the camera page, image and video flings, text flings and reactions, run from
 * AuthActivity, logged in, against the server replacement and the CWAC camera replacement. The
 * host's part is done here: a back and a front camera, the preview surface's callbacks, the
 * camera's frame on the preview, the file the recorder writes and a media player that plays it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeTest {

    /**
     * server and me are set before each test, but home is set only by startApp, so camera(), row()
     * and draw() need startApp to have run first.
     */
    private FlingServer server;
    private Store.User me;
    private HomeActivity home;

    @Before
    public void startLoggedIn() throws Exception {
        server = AppRun.server();
        CameraManager cameraManager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService("camera");
        // Ids 0 and 1 get facing 0 and 1, which are CAMERA_FACING_BACK and CAMERA_FACING_FRONT, so
        // id 0 is the back camera and id 1 the front one; camera2 gets the same ids as the strings
        // "0" and "1".
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
            shadowOf(cameraManager).addCamera("" + id, ShadowCameraCharacteristics.newCameraCharacteristics());
        }
        // Saving a photo writes under the public Pictures directory, which the first test lists
        // afterwards.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source reports a 5000 ms duration and no preparation delay, so the player
        // can prepare and play the recorded clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The returned user's id is later matched against each sent fling's senderId and the
        // reaction's userId.
        me = AppRun.logIn("mia@example.com", "secret12", "Mia", "mia");
    }

    /**
     * The app's start, logged in: AuthActivity goes on to HomeActivity, the camera page first. Location
     * is on (no prompt covers the pages); the one fix is in Stockholm, and the server names its country.
     */
    private void startApp() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // HomeActivity is built from the exact intent AuthActivity started, so it receives
        // whatever extras the login flow put there.
        Intent intent = shadowOf(auth).getNextStartedActivity();
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(59.3293);
        fix.setLongitude(18.0686);
        // Each poll re-stamps the fix with the current time and simulates it again, so a fresh fix
        // keeps arriving until the server's country comes back. The poll is true only once the
        // camera fragment, its view and the user's country all exist; the null check covers a user
        // with no location yet.
        AppRun.idleUntil(() -> {
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            return home.getComposeFragment() != null && camera() != null && camera().getView() != null
                    && "Sweden".equals(UserManager.getCurrentUser().getLocation() == null ? null : UserManager.getCurrentUser().getLocation().getCountry());
        });
        // The preview surface has no real window behind it, so its callbacks are fired by hand
        // before any test checks which camera opened.
        surfaceReady(camera());
    }

    @Test
    public void cameraPageTakesSwitchesFlashesCaptionsAndSaves() throws Exception {
        startApp();
        ComposeCameraFragment camera = camera();
        View root = camera.getView();
        // After the first surface callbacks, the back camera (id 0) is open.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // flash on, remembered for the next start
        click(root, R.id.compose_camera_flash_text);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, Remember.getString("LAST_SELECTED_FLASH_MODE", null));

        // front camera and back again
        click(root, R.id.compose_camera_switch_cameras);
        // Switching builds a new preview, whose surface needs its callbacks again before the front
        // camera (id 1) is reported as open.
        surfaceReady(camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The flash control is hidden while the front camera is in use.
        assertEquals(View.GONE, root.findViewById(R.id.compose_camera_flash_text).getVisibility());
        click(root, R.id.compose_camera_switch_cameras);
        surfaceReady(camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // a tap takes the photo; the unlit frame is too dark
        tap(root.findViewById(R.id.compose_camera_button));
        // The first 400 ms already shows the photo preview; the dialog is awaited separately
        // because it may come later.
        idleFor(400);
        assertEquals(View.VISIBLE, root.findViewById(R.id.compose_photo_preview).getVisibility());
        idleFor(400);
        // The dialog is looked up in the platform fragment manager, while the reaction composer
        // later is found in the support one.
        AppRun.idleUntil(() -> home.getFragmentManager().findFragmentByTag("photo_too_dark_dialog") != null);

        // a caption, dragged up over the photo
        click(root, R.id.compose_photo_preview);
        idleFor(200);
        CaptionTextView caption = (CaptionTextView) root.findViewById(R.id.compose_caption);
        assertEquals(View.VISIBLE, caption.getVisibility());
        caption.setText("Hi all");
        float y = caption.getY();
        // Down at y 500 and up at y 300 is a 200 px drag upwards, hence y - 200 with a tolerance
        // of 1 px.
        press(caption, MotionEvent.ACTION_DOWN, 500);
        Thread.sleep(200);
        press(caption, MotionEvent.ACTION_MOVE, 300);
        press(caption, MotionEvent.ACTION_UP, 300);
        idle();
        assertEquals(y - 200, caption.getY(), 1);

        // saved to Pictures/Fling, with the loading view and a toast
        click(root, R.id.compose_save);
        // Checked straight after the click, before any idling, while the save is still running.
        assertTrue(home.findViewById(R.id.loading_view) != null && ((LoadingView) home.findViewById(R.id.loading_view)).isVisible());
        String saved = home.getString(R.string.dialog_save_media_title);
        // The toast text is the save dialog's title string.
        AppRun.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // Once the toast is shown, the loading background must be gone.
        assertFalse(home.findViewById(R.id.loading_background).isShown());
        // Exactly one non-empty file with the IMG_ prefix must exist in Pictures/Fling.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fling").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("IMG_") && files[0].length() > 0);
    }

    @Test
    public void imageAndVideoFlingsAreSentByDraggingTheSendButtonUp() throws Exception {
        // The second user exists before login so that their world feed can be read at the end.
        Store.User other = server.store.createUser("leo@example.com", "secret12", "Leo", "leo", "1991-02-02", "male");
        startApp();
        ComposeCameraFragment camera = camera();
        View root = camera.getView();

        // a photo of the lit frame, sent: sending on the profile, then sent
        camera.getCameraView().getPreviewStrategy().getWidget().setBackgroundColor(Color.rgb(200, 160, 90));
        tap(root.findViewById(R.id.compose_camera_button));
        idleFor(400);
        sendByDragging(root.findViewById(R.id.compose_send_fling));
        // Once the send drag is done, the save control is fully transparent.
        assertEquals(0f, root.findViewById(R.id.compose_save).getAlpha(), 0f);
        List<DBFling> mine = profile();
        assertEquals(1, mine.size());
        // The local copy has a negative id until the server's copy replaces it; sent() waits for
        // exactly that.
        assertTrue(mine.get(0).getId() < 0);
        Store.Fling image = sent(1);
        assertEquals("Image", image.media.type);
        // Only one upload exists at this point, so the first value belongs to the image.
        Store.Upload imageUpload = server.store.uploads.values().iterator().next();
        assertEquals("image/webp", imageUpload.contentType);
        // The media url ends with the upload's key, and the stored bytes are non-empty.
        assertTrue(image.media.url.endsWith(imageUpload.key) && imageUpload.data.length > 0);
        // 4000 ms of looper time lets the app move to the profile page after sending.
        idleFor(4000);
        assertEquals(HomeActivity.PROFILE, home.getSelectedPage());
        // The profile shows the country in upper case.
        assertTrue(AppRun.visibleTexts(home.getWindow().getDecorView()).contains("SWEDEN"));

        // back on the camera page: a video held until the 12 s limit stops it, then sent
        click(home.getWindow().getDecorView(), R.id.activity_home_iv_send_fling_btn);
        assertEquals(HomeActivity.COMPOSE, home.getSelectedPage());
        View button = root.findViewById(R.id.compose_camera_button);
        // Holding down without lifting starts video recording once both the real and the looper
        // time have passed.
        press(button, MotionEvent.ACTION_DOWN, 10);
        Thread.sleep(400);
        idleFor(400);
        assertTrue(camera.isRecordingVideoRightNow());
        // The clip's bytes are written into the host's last video file so that the upload can be
        // compared byte for byte: 2048 bytes, each 7.
        File video = ((SimpleCameraHost) camera.getCameraView().getHost()).getLastVideoFile();
        byte[] clip = new byte[2048];
        Arrays.fill(clip, (byte) 7);
        Files.write(video.toPath(), clip);
        // 12 s of real time passes, and a drawn frame follows, after which recording must have
        // stopped on its own.
        Thread.sleep(12000);
        draw();
        assertFalse(camera.isRecordingVideoRightNow());
        // Lifting only after the limit has stopped recording must still end up offering the send
        // button.
        press(button, MotionEvent.ACTION_UP, 10);
        AppRun.idleUntil(() -> root.findViewById(R.id.compose_send_fling).getVisibility() == View.VISIBLE);
        sendByDragging(root.findViewById(R.id.compose_send_fling));
        Store.Fling sentVideo = sent(2);
        assertEquals("Video", sentVideo.media.type);
        // "/uploads/" is 9 characters long, so the text after its index plus 9 is the upload key;
        // for example ".../uploads/k1" gives "k1".
        assertTrue(Arrays.equals(clip, server.store.uploads.get(sentVideo.media.url.substring(sentVideo.media.url.indexOf("/uploads/") + 9)).data));
        // The other user's world feed lists the video first, then the image.
        assertEquals(Arrays.asList(sentVideo, image), server.store.worldFeed(other).stream().map(e -> e.fling()).collect(Collectors.toList()));
    }

    @Test
    public void textFlingIsCountedAndSent() throws Exception {
        Store.User other = server.store.createUser("leo@example.com", "secret12", "Leo", "leo", "1991-02-02", "male");
        startApp();
        home.getComposeFragment().goToPage(ComposeFragment.TEXT);
        idle();
        View page = home.getComposeFragment().getView();
        EditText field = (EditText) page.findViewById(R.id.fragment_text_compose_et_fling_text);
        TextView counter = (TextView) page.findViewById(R.id.fragment_text_compose_tv_character_counter);
        char[] tooLong = new char[150];
        Arrays.fill(tooLong, 'a');
        // 150 characters go in but the field keeps 140, and the counter then reads 0, so the limit
        // is 140.
        field.setText(new String(tooLong));
        assertEquals(140, field.length());
        assertEquals("0", counter.getText().toString());
        // This text is 22 characters including the spaces at both ends, and 140 - 22 = 118, so the
        // counter counts the untrimmed length.
        field.setText("  Sunny at the #beach ");
        assertEquals("118", counter.getText().toString());

        sendByDragging(page.findViewById(R.id.fragment_text_compose_btn_send_fling));
        assertTrue(profile().get(0).getId() < 0);
        Store.Fling text = sent(1);
        assertEquals("Text", text.media.type);
        // The server receives the text with the spaces at both ends removed.
        assertEquals("Sunny at the #beach", text.media.text);
        assertEquals(text, server.store.worldFeed(other).get(0).fling());
        assertTrue(AppRun.visibleTexts(home.getWindow().getDecorView()).contains("SWEDEN"));
    }

    @Test
    public void reactionIsTakenOnTheFrontCameraAndSwipedUp() throws Exception {
        // Leo's photo fling, which the world feed shows her
        Store.User leo = server.store.createUser("leo@example.com", "secret12", "Leo", "leo", "1991-02-02", "male");
        // The upload is filled by hand with a 32 by 32 JPEG at quality 80, so the feed row has a
        // real image to load.
        Store.Upload photo = server.store.newUpload(leo, ".jpg");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        photo.data = jpeg.toByteArray();
        photo.contentType = "image/jpeg";
        Store.Media media = server.store.newMedia();
        media.type = "Image";
        // The url uses the /uploads/ form that the tests parse back into a key.
        media.url = "http://localhost:8080/uploads/" + photo.key;
        Store.Fling fling = server.store.createFling(leo, media);
        AppRun.downloadsInProcess();
        startApp();

        // a double tap on the row opens the reaction composer, on the front camera
        click(home.getWindow().getDecorView(), R.id.activity_home_iv_nav_feed);
        Intent started;
        // Drains every service started so far; only FlingsFetchService is run, by hand with start
        // id 1, and the others are dropped.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(FlingsFetchService.class.getName())) {
                Robolectric.buildIntentService(FlingsFetchService.class, started).create().startCommand(0, 1);
            }
        }
        // Each poll advances the looper 100 ms, until the row exists and its row_feed_alpha
        // overlay is INVISIBLE.
        AppRun.idleUntil(() -> {
            idleFor(100);
            return row(fling.id) != null && row(fling.id).findViewById(R.id.row_feed_alpha).getVisibility() == View.INVISIBLE;
        });
        // Two clicks in a row make the double tap.
        row(fling.id).performClick();
        row(fling.id).performClick();
        idle();
        ComposeReactionFragment composer = (ComposeReactionFragment) home.getSupportFragmentManager().findFragmentByTag("ComposeReactionFragment");
        assertNotNull(composer);
        surfaceReady(composer);
        // The reaction composer opens the front camera (id 1).
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        composer.getCameraView().getPreviewStrategy().getWidget().setBackgroundColor(Color.rgb(90, 160, 200));
        View root = composer.getView();
        tap(root.findViewById(R.id.compose_camera_button));
        idleFor(400);
        sendByDragging(root.findViewById(R.id.compose_send_fling));

        // The reaction is stored asynchronously, so the test waits for exactly one.
        AppRun.idleUntil(() -> server.store.reactions.size() == 1);
        Store.Reaction reaction = server.store.reactionsOf(fling).get(0);
        assertEquals(me.id, reaction.userId);
        assertEquals("Image", reaction.media.type);
        assertTrue(server.store.uploads.get(reaction.media.url.substring(reaction.media.url.indexOf("/uploads/") + 9)).data.length > 0);
        // Notifications since the epoch are searched, and the fling owner's list must include one
        // for this reaction.
        assertTrue(server.store.notificationsOf(leo, new Date(0)).stream().anyMatch(n -> n.reactionId == reaction.id));
    }

    /** The feed page's row showing the fling, once it is there. */
    private View row(int flingId) {
        // Only attached children are walked; child i maps to adapter position first visible plus
        // i, so a row scrolled out of view yields null.
        ListView list = (ListView) home.getFeedFragment().getView().findViewById(R.id.list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof DBFling && ((DBFling) item).getId() == flingId) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits until the server holds n flings and the app's profile list holds their server copies. */
    private Store.Fling sent(int n) throws Exception {
        // Also requires every profile id to be a server key, so no negative local id may remain.
        AppRun.idleUntil(() -> server.store.flings.size() == n && profile().stream()
                .allMatch(f -> server.store.flings.containsKey(f.getId())));
        // Takes the n-th value in the map's iteration order as the fling just sent.
        Store.Fling last = new ArrayList<>(server.store.flings.values()).get(n - 1);
        assertEquals(me.id, last.senderId);
        return last;
    }

    /** The own flings the profile page lists (its query). */
    private static List<DBFling> profile() {
        // A static query through FlingManager, independent of any activity.
        return FlingManager.getLocalFlingFeed(3, false, 20L);
    }

    // ------------------------------------------------------------------ the person and the host

    /** Drags the send button up a third of the way to the top, past the send threshold. */
    private void sendByDragging(View send) throws Exception {
        // y goes from 450 to 350 to 250, a 200 px upward drag.
        press(send, MotionEvent.ACTION_DOWN, 450);
        press(send, MotionEvent.ACTION_MOVE, 350);
        press(send, MotionEvent.ACTION_UP, 250);
    }

    private ComposeCameraFragment camera() {
        // Null until the compose fragment exists, which the startApp poll relies on.
        return home.getComposeFragment() == null ? null : home.getComposeFragment().getCameraFragment();
    }

    /** The host creates the preview surface of the current camera view and sizes it. */
    private void surfaceReady(CameraCommonFragment camera) throws Exception {
        idle();
        SurfaceView surface = (SurfaceView) camera.getCameraView().getPreviewStrategy().getWidget();
        SurfaceHolder holder = surface.getHolder();
        // Every callback registered on the fake holder gets surfaceCreated, then a 1080 by 1920
        // change with format 0.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(0, 1080, 1920);
        idle();
    }

    /** Draws the window, as the screen would (views set up on their first draw). */
    private void draw() {
        View decor = home.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, which the decor view has before
        // layout, so each size is at least 1.
        decor.draw(new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }

    private static void click(View root, int id) {
        // Idling afterwards runs whatever the click handler posted to the main looper.
        root.findViewById(id).performClick();
        idle();
    }

    private void tap(View view) throws Exception {
        press(view, MotionEvent.ACTION_DOWN, 10);
        press(view, MotionEvent.ACTION_UP, 10);
    }

    private void press(View view, int action, float y) {
        // Drawing first lets views that set themselves up on their first draw have valid positions
        // before the event.
        draw();
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, x is 10 and the meta state 0; the event is
        // recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle() {
        // Runs every task due now on the paused main looper without moving its clock; idleFor
        // instead advances the clock by ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
