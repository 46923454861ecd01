/*
 * Tests the sign screen under Robolectric against the local server. start registers ChatService2
 * with AppRun.bindable and builds SignActivity before each test. click idles the main looper
 * before every tap, type sets a field's text directly, and nextStarted takes the next activity the
 * screen started. Each flow first shows an error the server returned in the screen's error view.
 * After the cause is removed, the activity finishes and MainActivity is the next activity started.
 */
package com.elrovex.fling.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.activities.MainActivity;
import com.elrovex.fling.activities.SignActivity;
import com.elrovex.fling.chat.ChatService2;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The older version's sign screen, started by intent under the manifest's Application, against /api/v2. */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    private FlingServer server;
    private SignActivity activity;

    @Before
    public void start() throws Exception {
        server = AppRun.server();
        // Registered before the activity is built, so it is in place for everything the screen
        // starts afterwards.
        AppRun.bindable(ChatService2.class);
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(SignActivity.class, new Intent(app, SignActivity.class)).setup().get();
    }

    @After
    public void end() throws Exception {
        AppRun.endProcess();
    }

    /** A tap, after the posted work of the last one (ButterKnife drops taps until then). */
    private void click(int id) {
        // Idling first runs the work posted by the previous tap; without it, the tap could be
        // dropped.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String nextStarted() {
        // Robolectric takes the intent off its queue, so each call returns the next started
        // activity; it returns null once none is left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signInShowsTheServersErrorThenOpensMain() throws Exception {
        // Ann exists with secret1, so the first attempt with "wrong" must show the server's error
        // text exactly.
        server.store.createUser("ann@example.com", "secret1", "Ann", null, "1990-01-01", "female");
        click(R.id.goSignInButton);
        type(R.id.signInEmailEditText, "ann@example.com");
        type(R.id.signInPasswordEditText, "wrong");
        click(R.id.signInButton);
        View error = activity.findViewById(R.id.textViewSignInError);
        AppRun.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Invalid email or password", ((TextView) error).getText().toString());

        type(R.id.signInPasswordEditText, "secret1");
        click(R.id.signInButton);
        AppRun.idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted());
        // The first seven characters of the app's token are dropped before lookup. The token the
        // server issued must therefore follow that prefix, and it must belong to Ann.
        assertEquals(server.store.userByLogin("ann@example.com"), server.store.userByToken(ApiClient.getToken().substring(7)));
    }

    @Test
    public void signUpWithBirthdayAndLocationShowsTheServersErrors() throws Exception {
        // Gives the sign-up a location; the last assertion expects latitude 52.5 on the new user.
        OldApp.locate();

        click(R.id.goSignUpButton);
        type(R.id.signUpFirstNameEditText, "Bob");
        type(R.id.signUpEmailEditText, "bob@example.com");
        type(R.id.signUpPasswordEditText, "secret2");
        click(R.id.signUpDOBEditText);
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 with day 17 is stored as "1995-05-17", as
        // checked at the end.
        picker.updateDate(1995, 4, 17);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Waits until the sign-up button is enabled once the date is set; tapping earlier would
        // not submit the form.
        AppRun.idleUntil(() -> activity.findViewById(R.id.signUpButton).isEnabled());
        // A user with Bob's email is added after the form is filled, so the first submit fails
        // with the server's duplicate-email error. Removing that user by first name lets the same
        // form succeed on the next tap.
        server.store.createUser("bob@example.com", "other1", "Robert", null, "1980-01-01", "male");
        click(R.id.signUpButton);
        TextView error = activity.findViewById(R.id.textViewSignUpError);
        AppRun.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Email has already been taken", error.getText().toString());

        server.store.users.values().removeIf(u -> u.firstName.equals("Robert"));
        click(R.id.signUpButton);
        AppRun.idleUntil(activity::isFinishing);

        assertEquals(MainActivity.class.getName(), nextStarted());
        Store.User bob = server.store.userByLogin("bob@example.com");
        assertNotNull(bob);
        assertEquals("1995-05-17", bob.dob);
        // The location from OldApp.locate must reach the server with the sign-up.
        assertEquals(52.5, bob.location.get("lat").getAsDouble(), 1e-4);
    }

    @Test
    public void passwordRecoveryAsksTheServer() throws Exception {
        server.store.createUser("cid@example.com", "secret3", "Cid", null, "1990-01-01", "male");
        // Opens the recovery form. Success is shown by a fragment tagged "recover_sent", and the
        // server must have recorded a reset for that email.
        click(R.id.textViewForgotPassword);
        type(R.id.recoverPassEmailEditText, "cid@example.com");
        click(R.id.recoverPassButton);
        AppRun.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("recover_sent") != null);
        assertTrue(server.store.passwordResets.contains("cid@example.com"));
    }
}
