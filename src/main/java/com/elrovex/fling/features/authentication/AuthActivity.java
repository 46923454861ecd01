/*
 * Hosts the landing, sign-in, sign-up and password-reset screens in one fragment container and
 * runs their network calls. registrationData is exposed through getRegistrationData and must hold
 * the sign-up fields before doValidation or doSignup runs. Each action shows the loading view,
 * calls AuthManager, and then hides it. It then moves to the next fragment or to HomeActivity, or
 * maps server errors onto field warnings or a FlingErrorHandler alert. onCreate sends logged-in
 * users straight to HomeActivity, handles the first launch after an update, adds the landing page,
 * requests a device token and may start Appsee.
 */
package com.elrovex.fling.features.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.appsee.Appsee;
import com.google.android.gms.common.ConnectionResult;
import com.tumblr.remember.Remember;
import com.elrovex.fling.R;
import com.elrovex.fling.app.events.DeviceTokenReadyEvent;
import com.elrovex.fling.data.models.AppSeeShouldStartValue;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.data.models.FlingErrorResponse;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.features.landing.LandingPageFragment;
import com.elrovex.fling.features.misc.DialogManager;
import com.elrovex.fling.features.shared.BaseActivity;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.AuthManager;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.helpers.ABTestsHelper;
import com.elrovex.fling.views.MaterialEditTextWithFont;

import de.greenrobot.event.EventBus;

import io.nlopez.smartlocation.utils.GooglePlayServicesListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthActivity extends BaseActivity implements GooglePlayServicesListener {

    public static final int LOG_IN_FRAGMENT = 0;
    public static final int SIGN_UP_FRAGMENT = 1;


    /**
     * Created fresh in each onCreate that gets past the logged-in check. doValidation and doSignup
     * call toLowerCase on its gender, so gender must be non-null before either runs.
     */
    private DBRegistrationData registrationData;

    private static final String OLD_DATABASE_NAME = "fling.db";

    /**
     * Stops a second token request while one is pending. It is reset to false only on failure, so
     * a later call can retry.
     */
    private boolean deviceTokenRequested = false;


    /**
     * Only SIGN_UP_FRAGMENT is logged here. A null or any other type goes straight to
     * onBackPressed, which logs by fragment tag.
     */
    public void toolbarBackClicked(@Nullable Integer fragmentType) {
        if (fragmentType != null) {
            switch (fragmentType) {
                case SIGN_UP_FRAGMENT:
                    Mixpanel.signUpScreenDismissed(this, "Sign Up Screen 1 Dismissed", "Back");
                    break;
            }
        }
        onBackPressed();
    }

    public DBRegistrationData getRegistrationData() {
        return registrationData;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mixpanel
        Mixpanel.appOpened(this, FlingApi.isLoggedIn());

        // User is logged in
        if (FlingApi.isLoggedIn()) {
            // Returns before setContentView, so a logged-in user skips the landing, token and
            // Appsee setup.
            Intent nextActivity = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(nextActivity);
            finish();
            return;
        }


        setContentView(R.layout.activity_auth);
        ButterKnife.bind(this);


        // On the first launch after an update, delete the old database and upgrade
        // the stored access token and preferences before opening the home screen.
        if (FlingApi.isFirstLaunchAfterUpdate()) {
            // The delete, the token upgrade and the 3000 ms sleep run on a worker thread so they
            // do not block the main thread. Only the final navigation is posted back with
            // runOnUiThread. onCreate does not wait for this thread and goes on to add the landing
            // fragment below.
            new Thread(() -> {
                showLoading(true, false);
                deleteDatabase(OLD_DATABASE_NAME);

                FlingApi.upgradeAccessTokenAndSharedPrefsHandling();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(() -> {
                    showLoading(false);

                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("SHOW_CAMERA_FIRST", false);
                    startActivity(intent);
                    finish();
                });
            }).start();
        }

        // Add landing page fragment.
        if (savedInstanceState == null) {
            // Runs only on a fresh start, because on recreation the fragment manager restores its
            // fragments and adding here again would stack a second landing page.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(getFragmentContainer(), new LandingPageFragment())
                    .commit();
        }

        registrationData = new DBRegistrationData();


        // Requested as soon as the logged-out flow opens. The check inside skips the request when
        // a token is stored or one is pending.
        generateDeviceToken();


        FlingApi.shouldUseAppsee(new Callback<AppSeeShouldStartValue>() {
            @Override
            public void success(AppSeeShouldStartValue appSeeShouldStartValue, Response response) {
                // The server value works as a sampling probability: 0.25 starts recording in about
                // one launch in four, 0 never starts it, and 1 or more always does. On failure,
                // recording is simply skipped.
                if(Math.random() < appSeeShouldStartValue.getValue()){
                    Appsee.start("YOUR_APPSEE_API_KEY");
                }

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }




    /**
     * Checks the first sign-up screen's fields with the server. It moves to SignUpFragment2 on
     * success, and also when the server returns errors but none for first name or birth date.
     */
    public void doValidation() {

        showLoading(true);
        AuthManager.validateRegistration(
                registrationData.getFirstName(),
                registrationData.getDob(),
                registrationData.getGender().toLowerCase(),
                new Callback<UniversalFlingApiModel>() {
                    @Override
                    public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                        showLoading(false);

                        showFragment(new SignUpFragment2(), false, true, "SignUpFragment2", false, false, false);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showLoading(false);

                        // Clears earlier warnings first, so only the errors from this response
                        // stay visible.
                        MaterialEditTextWithFont firstName = (MaterialEditTextWithFont) findViewById(R.id.sign_up_first_name);
                        TextView firstNameInfo = (TextView) findViewById(R.id.sign_up_first_name_warning);
                        firstNameInfo.setText("");
                        firstNameInfo.setVisibility(View.GONE);
                        firstName.setError(false);
                        MaterialEditTextWithFont birthday = (MaterialEditTextWithFont) findViewById(R.id.sign_up_birthday);
                        TextView birthdayday = (TextView) findViewById(R.id.sign_up_birthday_warning);
                        birthdayday.setText("");
                        birthdayday.setVisibility(View.GONE);
                        birthday.setError(false);


                        try {
                            FlingErrorResponse errorResponse = (FlingErrorResponse)error.getBodyAs(FlingErrorResponse.class);
                            if (errorResponse != null && errorResponse.getErrors().size() > 0) {
                                // Counts only errors tied to the two fields on this screen.
                                // Example: errors for "email" and "profile.dob" give a count of 1,
                                // so the screen stays and only the birthday warning shows.
                                int notImportanErrorsCount = 0;
                                for (int i = 0; i < errorResponse.getErrors().size(); i++) {
                                    FlingErrorResponse.FlingError flingError = errorResponse.getErrors().get(i);

                                    // The field name is the part of the error code before the first ':'
                                    switch (flingError.getCode().split(":")[0]) {
                                        case "profile.first_name" :
                                            notImportanErrorsCount++;

                                            firstNameInfo.setText(errorResponse.getErrors().get(i).getTitle());
                                            firstNameInfo.setVisibility(View.VISIBLE);
                                            firstName.setError(true);
                                            break;
                                        case "profile.dob" :
                                            notImportanErrorsCount++;

                                            birthdayday.setText(errorResponse.getErrors().get(i).getTitle());
                                            birthdayday.setVisibility(View.VISIBLE);
                                            birthday.setError(true);
                                            break;
                                    }
                                }
                                // No errors for the fields on this screen, so go on to the second one
                                if (notImportanErrorsCount == 0) {
                                    showFragment(new SignUpFragment2(), false, true, "SignUpFragment2", false, false, false);
                                }

                            } else {
                                // An empty error list or a null body falls back to the generic
                                // alert.
                                FlingErrorHandler.alert(AuthActivity.this, error);
                            }
                        } catch(Exception e) {
                            // Any exception while reading the error body, such as a missing code,
                            // is logged and the generic alert is shown.
                            Log.d("Error", "Wrong response format.");
                            FlingErrorHandler.alert(AuthActivity.this, error);
                        }
                    }
                });

    }



    /**
     * Registers the account using the fields from registrationData. On success it links the new
     * user in Mixpanel, shows the intro tutorial and stores the user id for A/B tests.
     */
    public void doSignup() {
        showLoading(true);

        AuthManager.registerUser(
                registrationData.getEmail(),
                registrationData.getPassword(),
                registrationData.getFirstName(),
                registrationData.getUsername(),
                registrationData.getDob(),
                registrationData.getGender().toLowerCase(),
                new Callback<UniversalFlingApiModel>() {
                    @Override
                    public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                        Mixpanel.alias(AuthActivity.this, universalFlingApiModel.getRegistrationData());

                        showLoading(false);

                        showFragment(new SignUpIntroTutorialFragment(), true, false);

                        ABTestsHelper.getInstance().saveUserId(universalFlingApiModel.getRegistrationData().getId());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showLoading(false);

                        MaterialEditTextWithFont email = (MaterialEditTextWithFont) findViewById(R.id.sign_up_email);
                        TextView emailInfo = (TextView) findViewById(R.id.sign_up_email_warning);
                        emailInfo.setText("");
                        emailInfo.setVisibility(View.GONE);
                        email.setError(false);


                        try {
                            FlingErrorResponse errorResponse = (FlingErrorResponse)error.getBodyAs(FlingErrorResponse.class);
                            if (errorResponse != null && errorResponse.getErrors().size() > 0) {
                                for (int i = 0; i < errorResponse.getErrors().size(); i++) {
                                    FlingErrorResponse.FlingError flingError = errorResponse.getErrors().get(i);

                                    // The field name is the part of the error code before the first ':'
                                    switch (flingError.getCode().split(":")[0]) {
                                        case "email" :
                                            emailInfo.setText(errorResponse.getErrors().get(i).getTitle());
                                            emailInfo.setVisibility(View.VISIBLE);
                                            email.setError(true);
                                            break;
                                        // Each non-email error raises its own alert, so a response
                                        // with two such errors shows two alerts. Email errors only
                                        // mark the field.
                                        default :
                                            FlingErrorHandler.alert(AuthActivity.this, error);
                                            break;
                                    }
                                }
                            } else {
                                FlingErrorHandler.alert(AuthActivity.this, error);
                            }
                        } catch(Exception e) {
                            // Any failure while reading the body, such as a null code, ends in the
                            // generic alert, after the email warning has been cleared.
                            FlingErrorHandler.alert(AuthActivity.this, error);
                        }

                    }
                });
    }

    /**
     * On success the user is registered with Mixpanel and HomeActivity opens with the camera
     * first. On failure only the generic alert is shown.
     */
    public void doSignIn(String username, String password) {
        showLoading(true);
        Mixpanel.signInStarted(this);

        AuthManager.signIn(
                username,
                password,
                new Callback<UniversalFlingApiModel>() {
                    @Override
                    public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                        Mixpanel.registerUser(AuthActivity.this, universalFlingApiModel.getRegistrationData());

                        showLoading(false);

                        openHomeActivity(true);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showLoading(false);
                        FlingErrorHandler.alert(AuthActivity.this, error);
                    }
                });
    }

    /**
     * Sends the reset request for the given username. Success shows a confirmation dialog and then
     * leaves the current screen.
     */
    public void resetPassword(String username) {
        showLoading(true);

        AuthManager.resetPassword(
                username,
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        showLoading(false);
                        DialogManager.show(AuthActivity.this, getResources().getString(R.string.recover_password_success));

                        // Back waits for the hide of the loading view, which showLoading posts.
                        getWindow().getDecorView().post(AuthActivity.this::onBackPressed);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showLoading(false);
                        FlingErrorHandler.alert(AuthActivity.this, error);
                    }
                });
    }

    public void openHomeActivity(boolean showCameraFirst) {
        Intent nextActivity = new Intent(getApplicationContext(), HomeActivity.class);
        nextActivity.putExtra("SHOW_CAMERA_FIRST", showCameraFirst);
        // CLEAR_TOP reuses a HomeActivity already in the task and removes the activities above it.
        // Together with finish, this means Back from home does not return here.
        nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(nextActivity);
        finish();
    }


    public void generateDeviceToken() {
        // Skips the request when a token is already stored under "device_token" or a request is
        // pending.
        if (Remember.getString("device_token", null) == null
                && !deviceTokenRequested) {
            deviceTokenRequested = true;

            FlingApi.generateDeviceToken(new Callback<UniversalFlingApiModel>() {
                @Override
                public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                    if (universalFlingApiModel.getDeviceTokens() != null) {
                        // The token is stored so later launches skip the request, and it is posted
                        // sticky so subscribers that register later still get it. A response
                        // without deviceTokens stores nothing and leaves deviceTokenRequested
                        // true, so this instance makes no retry.
                        Remember.putString("device_token", universalFlingApiModel.getDeviceTokens().getToken());

                        // event bus sticky
                        EventBus.getDefault().postSticky(new DeviceTokenReadyEvent(universalFlingApiModel.getDeviceTokens().getToken()));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    deviceTokenRequested = false;
                }
            });
        }
    }

    /**
     * These callbacks are required by GooglePlayServicesListener and do nothing here.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onBackPressed() {
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // Nothing left to go back to: send the app to the launcher.
            Intent setIntent = new Intent(Intent.ACTION_MAIN);
            setIntent.addCategory(Intent.CATEGORY_HOME);
            setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(setIntent);
        } else {
            // The tag is read before super.onBackPressed pops the stack, because after the pop the
            // container holds the previous fragment.
            Fragment topFragmant = getSupportFragmentManager().findFragmentById(getFragmentContainer());
            if (topFragmant != null && topFragmant.getTag() != null) {
                if (topFragmant.getTag().equals("SignUpFragment2")) {
                    Mixpanel.signUpScreenDismissed(this, "Sign Up Screen 2 Dismissed", "Back");
                } else if (topFragmant.getTag().equals("SignUpFragment")) {
                    Mixpanel.signUpScreenDismissed(this, "Sign Up Screen 1 Dismissed", "Back");
                }
            }

            super.onBackPressed();

            // Looked up again after the pop, and onResume is called by hand because the activity
            // itself was not paused.
            topFragmant =  getSupportFragmentManager().findFragmentById(getFragmentContainer());
            // Refresh the fragment that is now on top.
            if (topFragmant != null) {
                topFragmant.onResume();
            }
        }
    }

    @Override
    public int getFragmentContainer () {
        // onCreate and onBackPressed use this id to add and find fragments.
        return R.id.auth_fragment_container;
    }

}
