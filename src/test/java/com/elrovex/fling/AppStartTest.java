package com.elrovex.fling;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elrovex.fling.features.authentication.AuthActivity;
import com.elrovex.fling.server.FlingServer;
import com.tumblr.remember.Remember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

/**
 * The app's start: the manifest's Application, then the launcher activity, logged out, against the
 * server replacement: the device token is fetched and kept, the Appsee gate asked (here always on).
 * Saves target/start-screen.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launchLoggedOutShowsLanding() throws Exception {
        FlingServer server = AppRun.server();
        server.store.appseeValue = 1f;
        final AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        AppRun.idleUntil(() -> activity.findViewById(R.id.landing_sign_up) != null
                && Remember.getString("device_token", null) != null && !ShadowLog.getLogsForTag("Appsee").isEmpty());
        assertTrue(server.store.deviceTokens.contains(Remember.getString("device_token", null)));

        View root = activity.getWindow().getDecorView();
        AppRun.savePng(root, new File("target/start-screen.png"));
        List<String> texts = AppRun.visibleTexts(root);
        System.out.println("Screen texts: " + texts);
        assertTrue(texts.contains(activity.getString(R.string.sign_up)));
        assertTrue(texts.contains(activity.getString(R.string.log_in)));
    }
}
