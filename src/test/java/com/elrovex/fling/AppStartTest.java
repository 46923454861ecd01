package com.elrovex.fling;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elrovex.fling.features.authentication.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * The app's start: the manifest's Application, then the launcher activity, logged out, against the
 * server replacement. Saves target/start-screen.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launchLoggedOutShowsLanding() throws Exception {
        AppRun.server();
        final AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        AppRun.idleUntil(() -> activity.findViewById(R.id.landing_sign_up) != null);

        View root = activity.getWindow().getDecorView();
        AppRun.savePng(root, new File("target/start-screen.png"));
        List<String> texts = AppRun.visibleTexts(root);
        System.out.println("Screen texts: " + texts);
        assertTrue(texts.contains(activity.getString(R.string.sign_up)));
        assertTrue(texts.contains(activity.getString(R.string.log_in)));
    }
}
