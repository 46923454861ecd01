package com.elrovex.fling;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.managers.AuthManager;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.ProsodyAccounts;
import com.elrovex.fling.server.Store;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Runs the app under Robolectric against the server replacement on this machine. */
public final class AppRun {

    private static FlingServer server;

    private AppRun() {
    }

    /**
     * The REST replacement at the app's base URL (api_base_url), emptied for each test. The host has
     * no Play Services: the Facebook SDK's bind to their advertising-id service is refused, as on a
     * device without them.
     */
    public static FlingServer server() throws IOException {
        if (server == null) {
            // A test class of another Robolectric configuration runs in its own sandbox, with its
            // own copy of this class: the server that sandbox started gives up the port first.
            Closeable previous = (Closeable) System.getProperties().get("fling.server");
            if (previous != null) {
                previous.close();
            }
            server = new FlingServer().start(8080);
            // Issued tokens become XMPP passwords on the stand-in prosody (stubs/xmpp/start.sh).
            server.setXmppAccounts(new ProsodyAccounts());
            System.getProperties().put("fling.server", (Closeable) server::stop);
        }
        server.reset();
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        return server;
    }

    /**
     * Signs a user, made on the server, in through the app's own AuthManager (as the log-in screen
     * does), so that the next launch of AuthActivity goes straight to HomeActivity.
     */
    public static Store.User logIn(String email, String password, String firstName, String username) throws Exception {
        Store.User user = server.store.createUser(email, password, firstName, username, "1990-01-01", "male");
        signIn(email, password);
        return user;
    }

    /** Signs in through the app's own AuthManager, as the log-in screen does. */
    public static void signIn(String email, String password) throws Exception {
        final boolean[] done = new boolean[2];
        AuthManager.signIn(email, password, new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(UniversalFlingApiModel model, Response response) {
                done[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
                done[1] = true;
            }
        });
        idleUntil(() -> done[0] || done[1]);
        if (!done[0]) {
            throw new AssertionError("log-in failed");
        }
    }

    /** Another user sends an image fling, its picture uploaded to the server, which serves it back. */
    public static Store.Fling imageFling(Store.User sender) {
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

    /**
     * The app's process ends after a test (on a device the next start is a new process): the
     * once-per-process setup of the location service is undone (Glide's: ShadowGlide).
     */
    public static void endProcess() throws Exception {
        java.lang.reflect.Field instance = com.elrovex.fling.location.LocationService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * As Android does on a bind: the app's service is created and its binder handed to whoever
     * binds it (Robolectric hands none by itself).
     */
    public static <T extends android.app.Service> T bindable(Class<T> service) {
        T created = org.robolectric.Robolectric.buildService(service).create().get();
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, service),
                created.onBind(new android.content.Intent(app, service)));
        return created;
    }

    /**
     * The host runs FileDownloader's download service in this process and answers its bind, and has
     * free space in the cache the downloads go to.
     */
    public static void downloadsInProcess() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.Intent bind = new android.content.Intent(app, FileDownloadService.SeparateProcessService.class);
        android.os.IBinder binder = org.robolectric.Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
        ShadowStatFs.registerStats(app.getCacheDir(), 100000, 100000, 100000);
    }

    /** Lets the main looper run posted work and Retrofit callbacks until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /**
     * Waits for the shown dialog with this text, moving the clock on for dialogs shown after a
     * delay, and answers it with its positive button.
     */
    public static void confirm(String expectedText) throws Exception {
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().equals(expectedText);
        });
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The texts of the shown TextViews (buttons included) under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the window into a PNG. */
    public static void savePng(View root, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
