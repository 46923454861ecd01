package com.elrovex.fling.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.chat.ChatService2;
import com.elrovex.fling.db.ArchiveDatabase;
import com.elrovex.fling.db.models.ChatMessageDbModel;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;
import com.elrovex.fling.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/** The older version's push service and boot receiver, reached through the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
public class PushAndBootTest {

    private FlingServer server;
    private Application app;
    private Intent chatStart;

    @Before
    public void signIn() throws Exception {
        server = AppRun.server();
        app = RuntimeEnvironment.getApplication();
        OldApp.signIn(server, "ann@example.com", "Ann");
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // services started by the sign-in (the chat service's first bind)
            chatStart = started;
        }
    }

    @After
    public void end() throws Exception {
        OldApp.endChat();
        AppRun.endProcess();
    }

    /** A flings push reaches GcmIntentService through the receiver; it fetches the flings, stores them and notifies. */
    @Test
    public void flingsPushFetchesStoresAndNotifies() throws Exception {
        Store.User bob = server.store.createUser("bob@example.com", "secret2", "Bob", null, "1990-01-01", "male");
        Store.Media media = server.store.newMedia();
        media.type = "Text";
        media.text = "hi";
        Store.Fling fling = server.store.createFling(bob, media);
        PreferenceUtils.putBoolean(app, "public_fling_notifications", true);

        OldApp.push(new Intent().putExtra("payload", "{\"id\": " + fling.id + ", \"type\": \"new_fling\"}"));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.idleUntil(() -> shadowOf(notifications).size() == 1);
        assertEquals(1, PreferenceUtils.getInt(app, "received_counter"));
        assertEquals(1, FlingDbModel.find(FlingDbModel.class, "FLING_ID = ?", "" + fling.id).size());
    }

    /** On boot, a signed-in user's chat service is started. */
    @Test
    public void bootStartsTheChatService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(started != null && ChatService2.class.getName().equals(started.getComponent().getClassName()));
    }

    /** A chat push, while the app holds no chat service, binds it; started, it logs in to the XMPP server. */
    @Test
    public void chatPushStartsTheChat() throws Exception {
        ((FlingApplication) app).stopChatService();
        OldApp.push(new Intent().putExtra("from_jid", "bob@localhost").putExtra("aps", "{\"alert\": \"Bob: hi\"}"));
        OldApp.startChat();
        assertTrue(FlingApplication.getXmppConnection().isAuthenticated());
    }

    /** The network comes back after it was lost: the receiver has the dropped chat connection log in again. */
    @Test
    public void networkBackReconnectsTheChat() throws Exception {
        OldApp.chat.onStartCommand(chatStart, 0, 1);
        AppRun.idleUntil(OldApp::chatLoggedIn);
        FlingApplication.getXmppConnection().disconnect();
        // a photo fling stored while offline, its media not yet uploaded
        File photo = new File(app.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ChatMessageDbModel fling = ArchiveDatabase.saveThreadFling("bob@localhost", "Bob", "Image", null, photo.getPath(),
                "http://localhost:8080/media/none.jpg", null, true, false, null, null, app);
        for (boolean up : new boolean[]{false, true}) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppRun.idleUntil(() -> FlingApplication.getXmppConnection().isAuthenticated());
        // the fling is uploaded and sent once, though both the login and the reconnection resend
        AppRun.idleUntil(() -> ChatMessageDbModel.findById(ChatMessageDbModel.class, fling.getId()).isSent());
        Thread.sleep(1000); // room for a second upload to reach the server
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.store.uploads.size());
    }
}
