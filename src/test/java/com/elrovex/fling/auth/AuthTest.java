/*
 * Robolectric tests that drive the app's sign-in screens by taps and typing against the
 * FlingServer that AppRun.server() returns, then check both the app's state and what the server
 * recorded. Tests that start logged out call launch(), which fills the server and auth fields that
 * click, type, pickBirthday and nextStarted all read. Robolectric does not start the activities
 * and services the app asks for, so each test takes the recorded intent and builds the next screen
 * or service itself. Waits either move the main looper's clock (idle) or poll a condition
 * (AppRun.idleUntil); click also sleeps in real time.
 */
package com.elrovex.fling.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.features.authentication.AuthActivity;
import com.elrovex.fling.features.settings.SettingsActivity;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.network.gcm.RegisterGCMTokenToServer;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;
import com.tumblr.remember.Remember;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Start, log in, forgot password, sign up and log out, from AuthActivity against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /**
     * Read by the tests to seed users and to check what the app sent; launchLoggedInOpensHome
     * leaves it unset.
     */
    private FlingServer server;
    /**
     * The activity every helper acts on; it must be built before click, type or nextStarted is
     * called.
     */
    private AuthActivity auth;

    /**
     * JUnit runs this after each test, failed ones included.
     */
    @After
    public void endProcess() throws Exception {
        AppRun.endProcess();
    }

    /** Starts the app logged out and waits for the landing screen. */
    private void launch() throws Exception {
        server = AppRun.server();
        auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Building the activity does not wait for the landing screen, so this polls until its
        // sign-up button exists.
        AppRun.idleUntil(() -> auth.findViewById(R.id.landing_sign_up) != null);
    }

    /**
     * Clicks an enabled view as a person would, not faster than showFragment takes a screen change
     * (it drops a second one within a second).
     */
    private void click(int id) throws Exception {
        Thread.sleep(1000);
        // performClick would fire the listener even on a disabled view, which no person could tap,
        // so a disabled target fails the test here.
        assertTrue(auth.findViewById(id).isEnabled());
        auth.findViewById(id).performClick();
        // Moves the looper's clock 300 ms so the click's posted work runs before the next step.
        idle(300);
    }

    private void type(int id, String text) {
        ((EditText) auth.findViewById(id)).setText(text);
    }

    private static void idle(long ms) {
        // Runs whatever the main looper has due within that span of its clock; unlike the sleep in
        // click, it takes no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the birthday picker, picks a day and presses OK. */
    private void pickBirthday(int year, int month, int day) {
        auth.findViewById(R.id.sign_up_birthday).performClick();
        idle(300);
        // The picker is a framework DialogFragment, so it is found in the framework fragment
        // manager by its tag.
        DatePickerDialog picker = (DatePickerDialog) auth.getFragmentManager().findFragmentByTag("datepickerdialog");
        // The month is zero-based: pickBirthday(2000, 4, 12) shows "12/05/2000" and reaches the
        // server as "2000-05-12".
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle(300);
    }

    private static String dialogText() {
        // An empty string before any dialog lets polling conditions call contains safely;
        // otherwise the texts are joined by List.toString, so contains matches any one of them.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : AppRun.visibleTexts(dialog.getWindow().getDecorView()).toString();
    }

    private Intent nextStarted(Class<?> activity) {
        // Each call removes the intent from Robolectric's queue, so a second call returns the next
        // started activity.
        Intent intent = shadowOf(auth).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void launchLoggedInOpensHome() throws Exception {
        AppRun.server();
        AppRun.logIn("ann@example.com", "secret1", "Ann", "ann");
        auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Home is built from the intent AuthActivity started, since an existing session skips the
        // landing screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(HomeActivity.class)).setup().get();
        assertTrue(auth.isFinishing());
        assertNotNull(home.findViewById(R.id.pager));
    }

    @Test
    public void logInWithSignedUpUser() throws Exception {
        launch();
        // Created on the server only, so the app learns of Bob only through the log-in request.
        server.store.createUser("bob@example.com", "secret1", "Bob", "bob", "1990-01-01", "male");
        click(R.id.landing_log_in);
        type(R.id.log_in_email, "bob@example.com");
        type(R.id.log_in_password, "wrong12");
        click(R.id.log_in_log_in);
        AppRun.idleUntil(() -> dialogText().contains("Invalid email or password"));
        // Dismissed so it does not cover the screen for the second attempt.
        ShadowDialog.getLatestDialog().dismiss();

        type(R.id.log_in_password, "secret1");
        click(R.id.log_in_log_in);
        // peek leaves the intent queued for nextStarted below.
        AppRun.idleUntil(() -> shadowOf(auth).peekNextStartedActivity() != null);
        assertTrue(nextStarted(HomeActivity.class).getBooleanExtra("SHOW_CAMERA_FIRST", false));
        // Bob is the only user who logged in, so the server holds one access token and the first
        // key is his.
        assertEquals(server.store.accessTokens.keySet().iterator().next(), Remember.getString("access_token", null));
        assertEquals("bob", FlingApp.getDbHelper().getRegistrationDataDao().getCurrentUser().getUsername());
    }

    @Test
    public void forgotPasswordShowsSuccess() throws Exception {
        launch();
        server.store.createUser("cat@example.com", "secret1", "Cat", "cat", "1990-01-01", "female");
        click(R.id.landing_log_in);
        click(R.id.log_in_forgot_password);
        type(R.id.forgot_password_email, "cat@example.com");
        click(R.id.forgot_password_recover);
        AppRun.idleUntil(() -> dialogText().contains(auth.getString(R.string.recover_password_success)));
        assertTrue(server.store.passwordResets.contains("cat@example.com"));
        // and back on the log-in screen
        AppRun.idleUntil(() -> auth.findViewById(R.id.forgot_password_email) == null);
        assertTrue(auth.findViewById(R.id.log_in_forgot_password).isShown());
    }

    @Test
    public void signUpToHome() throws Exception {
        launch();
        server.store.createUser("dan@example.com", "secret1", "Dan", "dan", "1990-01-01", "male");
        // a name typed, then back before it is checked: the check finds no screen to show on
        click(R.id.landing_sign_up);
        type(R.id.username_input, "fay");
        auth.onBackPressed();
        idle(1000);
        click(R.id.landing_sign_up);
        TextView status = (TextView) auth.findViewById(R.id.username_status_text);
        // "dan" was created at the start of this test, so the check must report it as taken.
        type(R.id.username_input, "dan");
        idle(500);
        // The status fades in, so the test waits for both the text and full opacity.
        AppRun.idleUntil(() -> status.getText().toString().equals(auth.getString(R.string.has_already_been_taken)) && status.getAlpha() == 1f);
        type(R.id.username_input, "eve_1");
        idle(500);
        AppRun.idleUntil(() -> auth.findViewById(R.id.username_fragment_next_button).getAlpha() == 1f);
        click(R.id.username_fragment_next_button);
        AppRun.idleUntil(() -> auth.findViewById(R.id.sign_up_first_name) != null);
        // The tap on next reserved the name on the server before the profile screen opened.
        assertTrue(server.store.reservedUsernames.containsKey("eve_1"));

        type(R.id.sign_up_first_name, "E");
        TextView nameWarning = (TextView) auth.findViewById(R.id.sign_up_first_name_warning);
        // The warning follows each setText: one letter shows it, "Eve" hides it again.
        assertEquals(View.VISIBLE, nameWarning.getVisibility());
        assertEquals(auth.getString(R.string.first_name_too_short_warning), nameWarning.getText().toString());
        type(R.id.sign_up_first_name, "Eve");
        assertEquals(View.GONE, nameWarning.getVisibility());
        ((Spinner) auth.findViewById(R.id.sign_up_gender)).setSelection(1);
        // A January 2020 birthday is refused, but its warning appears only after sign up is
        // pressed.
        pickBirthday(2020, 0, 10);
        click(R.id.sign_up_sign_up);
        TextView birthdayWarning = (TextView) auth.findViewById(R.id.sign_up_birthday_warning);
        AppRun.idleUntil(() -> birthdayWarning.getVisibility() == View.VISIBLE);
        pickBirthday(2000, 4, 12);
        assertEquals("12/05/2000", ((TextView) auth.findViewById(R.id.sign_up_birthday)).getText().toString());
        assertEquals(View.GONE, birthdayWarning.getVisibility());
        click(R.id.sign_up_sign_up);
        AppRun.idleUntil(() -> auth.findViewById(R.id.sign_up_email) != null);

        // This address belongs to the user created for Dan, so the email warning must appear.
        type(R.id.sign_up_email, "dan@example.com");
        type(R.id.sign_up_password, "secret1");
        click(R.id.sign_up_next);
        TextView emailWarning = (TextView) auth.findViewById(R.id.sign_up_email_warning);
        AppRun.idleUntil(() -> emailWarning.getVisibility() == View.VISIBLE);
        type(R.id.sign_up_email, "eve@example.com");
        click(R.id.sign_up_next);
        AppRun.idleUntil(() -> auth.findViewById(R.id.compose_send_fling) != null);

        View arrow = auth.findViewById(R.id.compose_send_fling);
        long t = SystemClock.uptimeMillis();
        // The arrow is flung upward rather than clicked: 800 px from y 1200 to 400 within 600 ms,
        // in three touch events sharing one down time.
        arrow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1200, 0));
        arrow.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 10, 800, 0));
        arrow.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, 400, 0));
        // Four seconds of looper time let the flung arrow's work finish before Home's intent is
        // read.
        idle(4000);
        assertTrue(nextStarted(HomeActivity.class).getBooleanExtra("SHOW_CAMERA_FIRST", false));

        // The server's record shows the values from every sign-up screen arrived together.
        Store.User eve = server.store.userByLogin("eve@example.com");
        assertEquals("eve_1", eve.username);
        assertEquals("Eve", eve.firstName);
        assertEquals("2000-05-12", eve.dob);
        assertEquals("female", eve.gender);
        assertEquals("eve_1", FlingApp.getDbHelper().getRegistrationDataDao().getCurrentUser().getUsername());
    }

    @Test
    public void logOutFromSettings() throws Exception {
        server = AppRun.server();
        AppRun.logIn("fay@example.com", "secret1", "Fay", "fay");
        auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(HomeActivity.class)).setup().get();
        Intent gcm = shadowOf(home).getNextStartedService();
        // Home starts several services; this skips the others until the token registration's
        // intent.
        while (!gcm.getComponent().getClassName().equals(RegisterGCMTokenToServer.class.getName())) {
            gcm = shadowOf(home).getNextStartedService();
        }
        // Robolectric does not run started services, so the IntentService is built and given the
        // intent here, with start id 1.
        Robolectric.buildIntentService(RegisterGCMTokenToServer.class, gcm).create().get().onStartCommand(gcm, 0, 1);
        // The device must be registered before logging out, so that its removal can be checked at
        // the end.
        AppRun.idleUntil(() -> !server.store.androidDevices.isEmpty());

        home.findViewById(R.id.profile_settings).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        settings.findViewById(R.id.settings_log_out_btn).performClick();
        idle(100);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.idleUntil(() -> settings.isFinishing());

        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), back.getComponent().getClassName());
        // The landing screen is built from the intent SettingsActivity started, to show the app
        // returns there logged out.
        AuthActivity landing = Robolectric.buildActivity(AuthActivity.class, back).setup().get();
        AppRun.idleUntil(() -> landing.findViewById(R.id.landing_log_in) != null);
        // Logging out cleared the device registration and access token on the server, the stored
        // token and the local user table.
        assertTrue(server.store.androidDevices.isEmpty());
        assertTrue(server.store.accessTokens.isEmpty());
        assertNull(Remember.getString("access_token", null));
        assertEquals(0, FlingApp.getDbHelper().getRegistrationDataDao().countOf());
    }
}
