/*
 * Drives the pre-login screen: a start panel with two buttons, and a sliding container that holds
 * the sign-in, sign-up and password-recovery forms, only one of them visible at a time. panelMode
 * records the shown panel. switchPanel animates the container and updates panelMode, and onResume,
 * onBackPressed and trackPanelView read it. Text watchers set up in onCreate keep each form's
 * submit button enabled only while its inputs pass the checks, and the birth date arrives as a
 * DateSetEvent from the date picker. Each submit calls ApiClient with a callback that either
 * stores credentials and opens MainActivity, or hides the progress view and shows a message chosen
 * from the error kind and HTTP status.
 */
package com.elrovex.fling.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Bind;
import butterknife.OnClick;

import com.elrovex.fling.R;
import com.elrovex.fling.analytics.AnalyticsTracker;
import com.elrovex.fling.events.DateSetEvent;
import com.elrovex.fling.fragments.DatePickerFragment;
import com.elrovex.fling.fragments.DialogDismissListener;
import com.elrovex.fling.fragments.RecoverSentDialog;
import com.elrovex.fling.location.LocationService;
import com.elrovex.fling.network.ApiCallback;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.network.models.Errors;
import com.elrovex.fling.network.models.RegistrationsOauthResponseModel;
import com.elrovex.fling.utils.Analytics;
import com.elrovex.fling.utils.ErrorMessages;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.SimpleAnimationListener;
import com.elrovex.fling.views.FloatLabelLayout;
import com.elrovex.fling.views.FloatLabelTextWatcher;
import com.elrovex.fling.views.MyProgressView;

import de.halfbit.tinybus.Subscribe;

import java.util.regex.Pattern;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity is responsible for sign in/sign up/password recovery
 */
public class SignActivity extends BaseActivity implements DialogDismissListener {
    /**
     * Panel identifiers held in panelMode. switchPanel, onResume, onBackPressed and trackPanelView
     * branch on these values, and switchPanel treats any value other than 1, 2 or 3 like
     * PANEL_MAIN_MODE.
     */
    private static final int PANEL_MAIN_MODE = 0;
    private static final int PANEL_SIGN_IN_MODE = 1;
    private static final int PANEL_SIGN_UP_MODE = 2;
    private static final int PANEL_RECOVER_PASSWORD_MODE = 3;
    /**
     * Bundle key under which onSaveInstanceState stores dobIso and onCreate reads it back.
     */
    private static final String KEY_DOB_ISO = "dobIso";
    /**
     * Views injected by ButterKnife.bind in onCreate.
     */
    @Bind(R.id.actionBarBackButton)
    Button actionBarBackButton;
    @Bind(R.id.firstLayout)
    RelativeLayout firstLayout;
    @Bind(R.id.goSignInButton)
    Button           goSignInButton;
    @Bind(R.id.goSignUpButton)
    Button           goSignUpButton;
    @Bind(R.id.textViewForgotPassword)
    TextView         textViewForgotPassword;
    @Bind(R.id.signInUpLayout)
    LinearLayout     signInUpLayout;
    @Bind(R.id.signInLayout)
    LinearLayout     signInLayout;
    @Bind(R.id.signInEmailEditText)
    EditText         signInEmailEditText;
    @Bind(R.id.signInPasswordEditText)
    EditText         signInPasswordEditText;
    @Bind(R.id.signInButton)
    Button           signInButton;
    @Bind(R.id.textViewSignInError)
    TextView         textViewSignInError;
    @Bind(R.id.signUpLayout)
    LinearLayout     signUpLayout;
    @Bind(R.id.signUpFirstNameEditText)
    EditText         signUpFirstNameEditText;
    @Bind(R.id.signUpEmailEditText)
    EditText         signUpEmailEditText;
    @Bind(R.id.signUpPasswordEditText)
    EditText         signUpPasswordEditText;
    @Bind(R.id.signUpDOBEditText)
    EditText         signUpDOBEditText;
    @Bind(R.id.textViewSignUpTerms)
    TextView         textViewSignUpTerms;
    @Bind(R.id.signUpButton)
    Button           signUpButton;
    @Bind(R.id.myProgressView)
    MyProgressView   myProgressView;
    @Bind(R.id.textViewSignUpValidHint)
    TextView         textViewSignUpValidHint;
    @Bind(R.id.textViewSignUpError)
    TextView         textViewSignUpError;
    @Bind(R.id.recoverPassLayout)
    RelativeLayout   recoverPassLayout;
    @Bind(R.id.recoverPassEmailEditText)
    EditText         recoverPassEmailEditText;
    @Bind(R.id.recoverPassButton)
    Button           recoverPassButton;

    // currently shown panel
    private int panelMode = PANEL_MAIN_MODE;

    private boolean pendingFlag = false;

    // distance for the ui transition (sliding panels) - a screen width
    private int slideDistance;

    /**
     * Birth date in the API format, taken from DateSetEvent.apiDate, while the edit text shows
     * displayDate. It stays null until a date is picked or restored, and submitSignUp sends it as
     * is.
     */
    private String dobIso;

    /**
     * Cached results of the sign-in field checks. Each sign-in watcher refreshes only its own
     * flag, and isSignInFormValid combines both.
     */
    boolean emailValid      = false;
    boolean passwordNotEmpty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only dobIso is restored here. panelMode is not saved, so a recreated activity starts
        // with PANEL_MAIN_MODE.
        if (savedInstanceState != null) {
            dobIso = savedInstanceState.getString(KEY_DOB_ISO);
        }
        // set the content
        setContentView(R.layout.activity_sign);
        // Must come before any use of the @Bind fields; until then every bound view is null.
        ButterKnife.bind(this);

        // Screen width in pixels, used as the slide offset. With a 1080 px screen, a form panel
        // starts at x=1080 and moves by -1080 to x=0.
        slideDistance = ScreenUtils.getScreenWidth(this);

        // Makes only the "terms and conditions" phrase in the terms text clickable. If the phrase
        // is missing from the text, linkifyText returns without changes and no tap opens the
        // browser.
        linkifyText(textViewSignUpTerms, "terms and conditions", new LinkClickListener() {
            @Override
            public void onTermsClicked() {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/eula"));
                startActivity(browserIntent);
                AnalyticsTracker.logTermsOpened();
            }
        });

        // add the underline attribute to forgot password text
        textViewForgotPassword.setPaintFlags(textViewForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // setup sign in validation with click listeners
        setupSignInValidation();

        // setup sign up validation with click listeners
        setupSignUpValidation();

        // setup recover pass validation with click listeners
        setupRecoverValidation();

        // Location is requested at creation because signUpOnClick later reads getLastLocation and
        // sends nothing when that returns null.
        LocationService.getInstance().refreshLocation();
    }

    /**
     * Sets up the validation of the sign up form fields, so the sign up button is enabled
     * only when the form is filled.
     */
    private void setupSignUpValidation() {
        // Button and hint are set once from the current field contents before any watcher exists,
        // so text already present when the activity starts is reflected too.
        signUpButton.setEnabled(isSignUpFormValid());
        textViewSignUpValidHint.setVisibility(isSignUpFormValid() ? View.GONE : View.VISIBLE);
        // Each of the three watchers runs the FloatLabelTextWatcher behavior first and then
        // re-checks the whole form. The birth date field has no watcher; its text only changes
        // through onDateSetEvent, which runs the same re-check.
        signUpFirstNameEditText.addTextChangedListener(new FloatLabelTextWatcher((FloatLabelLayout) signUpFirstNameEditText.getParent()) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                signUpButton.setEnabled(isSignUpFormValid());
                textViewSignUpValidHint.setVisibility(isSignUpFormValid() ? View.GONE : View.VISIBLE);
            }
        });

        signUpEmailEditText.addTextChangedListener(new FloatLabelTextWatcher((FloatLabelLayout) signUpEmailEditText.getParent()) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                signUpButton.setEnabled(isSignUpFormValid());
                textViewSignUpValidHint.setVisibility(isSignUpFormValid() ? View.GONE : View.VISIBLE);
            }
        });

        signUpPasswordEditText.addTextChangedListener(new FloatLabelTextWatcher((FloatLabelLayout) signUpPasswordEditText.getParent()) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                signUpButton.setEnabled(isSignUpFormValid());
                textViewSignUpValidHint.setVisibility(isSignUpFormValid() ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Enables the sign-in button only while the email passes isValidEmail and the password is
     * non-empty. Both are judged first from the current text and then on each edit.
     */
    private void setupSignInValidation() {
        emailValid = isValidEmail(signInEmailEditText.getText().toString());
        passwordNotEmpty = !(signInPasswordEditText.getText().toString().isEmpty());
        signInButton.setEnabled(isSignInFormValid());

        signInEmailEditText.addTextChangedListener(new FloatLabelTextWatcher((FloatLabelLayout) signInEmailEditText.getParent()) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                emailValid = isValidEmail(signInEmailEditText.getText().toString());
                signInButton.setEnabled(isSignInFormValid());
            }
        });

        signInPasswordEditText.addTextChangedListener(new FloatLabelTextWatcher((FloatLabelLayout) signInPasswordEditText.getParent()) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                passwordNotEmpty = !TextUtils.isEmpty(s);
                signInButton.setEnabled(isSignInFormValid());
            }
        });
    }

    /**
     * Enables the recover button only while the recovery email passes isValidEmail, checked first
     * from the current text and then after every edit.
     */
    private void setupRecoverValidation() {
        recoverPassButton.setEnabled(isValidEmail(recoverPassEmailEditText.getText().toString()));
        recoverPassEmailEditText.addTextChangedListener(new FloatLabelTextWatcher((FloatLabelLayout) recoverPassEmailEditText.getParent()) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                recoverPassButton.setEnabled(isValidEmail(recoverPassEmailEditText.getText().toString()));
            }
        });
    }

    /**
     * Method validates the UI for user input.
     *
     * @return true if display name, password and birthday EditText are not empty and the email passes validation
     */
    final boolean isSignUpFormValid() {
        // Reads the four fields directly, so the result is current even when called outside a
        // watcher, as from onDateSetEvent. An email without "@" or any empty field makes it false.
        return !signUpFirstNameEditText.getText().toString().isEmpty()                                // display name is not empty
               && isValidEmail(signUpEmailEditText.getText().toString())   // email formatted correctly
               && !signUpPasswordEditText.getText().toString().isEmpty()     // password is not empty
               && !signUpDOBEditText.getText().toString().isEmpty();         // birthday is not empty
    }

    /**
     * Both flags must be true. With emailValid true and passwordNotEmpty false, the button stays
     * disabled.
     */
    final boolean isSignInFormValid() {
        return emailValid & passwordNotEmpty;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the API-format date, which otherwise only onDateSetEvent sets; onCreate restores
        // it from this key.
        outState.putString(KEY_DOB_ISO, dobIso);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen is prepared for whichever panel is current. A pageview is sent on every
        // resume, so coming back from the browser or another app counts as another view.
        if (panelMode == PANEL_MAIN_MODE) {
            ScreenUtils.prepareStartPanel(this);
        } else {
            ScreenUtils.prepareFormPanel(this);
        }

        // send pageview for current panel
        trackPanelView();
    }

    @Override
    public void onBackPressed() {
        // if in sub panel, go back to first panel
        if (panelMode == PANEL_MAIN_MODE) {
            super.onBackPressed();
        } else {
            if (panelMode == PANEL_SIGN_UP_MODE) {
                // send go back event when going from sign up panel
                AnalyticsTracker.logSignUpCancelled();
            }
            switchPanel(PANEL_MAIN_MODE);
            // The keyboard is hidden by passing the sign-in email field, whichever form was open.
            ScreenUtils.hideKeyboard(signInEmailEditText, this);
        }
    }

    @OnClick(R.id.goSignInButton)
    public void goSignInOnClick() {
        switchPanel(PANEL_SIGN_IN_MODE);
    }

    @OnClick(R.id.goSignUpButton)
    public void goSignUpOnClick() {
        // Two analytics events are logged before the slide starts. Leaving this panel with Back
        // later logs logSignUpCancelled in onBackPressed.
        AnalyticsTracker.logGoSignUpClicked();
        AnalyticsTracker.logSignUpStarted();
        switchPanel(PANEL_SIGN_UP_MODE);
    }

    @OnClick(R.id.signInButton)
    public void signInOnClick() {
        // The progress view shown here is hidden again only in handleError. On success,
        // completeSignIn finishes the activity instead.
        myProgressView.setVisibility(View.VISIBLE);
        ApiClient.signIn(signInEmailEditText.getText().toString(), signInPasswordEditText.getText().toString(), new ApiCallback<RegistrationsOauthResponseModel>(this, false) {
            @Override
            public void success(RegistrationsOauthResponseModel registrationsOauthResponseModel, Response response) {
                // Success is routed through onSignInSuccess, which stores credentials and leaves
                // the screen before sending the success analytics event.
                onSignInSuccess(registrationsOauthResponseModel, response);
            }

            public void onSignInSuccess(RegistrationsOauthResponseModel registrationsOauthResponseModel, Response response) {
                completeSignIn(registrationsOauthResponseModel);
                Analytics.trackSignInSuccess();
            }

            @Override
            public String handleError(RetrofitError retrofitError) {
                myProgressView.setVisibility(View.INVISIBLE);
                String errMsg = getResources().getString(R.string.retrofit_error_default_msg);
                // Picks the message by failure kind. HTTP 401 uses the server's Errors body via
                // ErrorMessages, and any 5xx such as 503 uses the server-error string. Other HTTP
                // statuses such as 404, and kinds other than HTTP and NETWORK, keep the default
                // string. NETWORK uses the network string.
                switch (retrofitError.getKind()) {
                    case HTTP:
                        Response errorResponse = retrofitError.getResponse();
                        if (errorResponse != null) {
                            if (errorResponse.getStatus() == 401) {
                                // get error message
                                Errors errors = (Errors) retrofitError.getBodyAs(Errors.class);
                                // If the 401 body reads as null, the default message is kept.
                                errMsg = errors != null ? ErrorMessages.toMessage(errors) : errMsg;
                            } else if (errorResponse.getStatus() >= 500 && errorResponse.getStatus() < 600) {
                                errMsg = getResources().getString(R.string.retrofit_error_server);
                            }
                        }
                        break;
                    case NETWORK:
                        errMsg = getResources().getString(R.string.retrofit_error_network);
                        break;
                    default:
                        break;
                }

                // The message stays visible until a later failure replaces it. Nothing in this
                // class hides it on success, on edits or on a panel switch.
                textViewSignInError.setText(errMsg);
                textViewSignInError.setVisibility(View.VISIBLE);
                Analytics.trackSignInError();
                return errMsg;
            }
        });
    }

    @OnClick(R.id.signUpButton)
    public void signUpOnClick() {
        // sign up only when a location is available
        Location location = LocationService.getInstance().getLastLocation(this);
        // Without a last known location the tap does nothing: no request, no progress view and no
        // message.
        if (location != null) {
            submitSignUp(location);
        }
    }

    private void submitSignUp(Location location) {
        myProgressView.setVisibility(View.VISIBLE);
        // The request model is a separate Location type from the network models package, so it is
        // written with its full name. Coordinates are narrowed from double to float, which keeps
        // about seven significant digits, so 52.5200066 becomes roughly 52.52001.
        com.elrovex.fling.network.models.Location networkLocation = new com.elrovex.fling.network.models.Location();
        networkLocation.setLng((float) location.getLongitude());
        networkLocation.setLat((float) location.getLatitude());
        // Arguments go in the order email, password, first name, API birth date, an empty string,
        // and location.
        ApiClient.signUp(signUpEmailEditText.getText().toString(),
                     signUpPasswordEditText.getText().toString(),
                     signUpFirstNameEditText.getText().toString(),
                     dobIso,
                     "",
                     networkLocation,
                     new ApiCallback<RegistrationsOauthResponseModel>(this, false) {
                         @Override
                         public void success(RegistrationsOauthResponseModel registrationsOauthResponseModel, Response response) {
                             onSignUpSuccess(registrationsOauthResponseModel, response);
                         }

                         public void onSignUpSuccess(RegistrationsOauthResponseModel registrationsOauthResponseModel, Response response) {
                             // send signup success event
                             AnalyticsTracker.logSignUpCompleted();
                             completeSignIn(registrationsOauthResponseModel);
                             Analytics.trackSignUpSuccess();
                         }

                         @Override
                         public String handleError(RetrofitError retrofitError) {
                             myProgressView.setVisibility(View.INVISIBLE);
                             String errMsg = getResources().getString(R.string.retrofit_error_default_msg);
                             switch (retrofitError.getKind()) {
                                 case HTTP:
                                     Response errorResponse = retrofitError.getResponse();
                                     if (errorResponse != null) {
                                         // Mirrors the sign-in handler, except that the server's
                                         // Errors body is read for status 422 instead of 401.
                                         if (errorResponse.getStatus() == 422) {
                                             // get error message
                                             Errors errors = (Errors) retrofitError.getBodyAs(Errors.class);
                                             errMsg = errors != null ? ErrorMessages.toMessage(errors) : errMsg;
                                         } else if (errorResponse.getStatus() >= 500 && errorResponse.getStatus() < 600) {
                                             errMsg = getResources().getString(R.string.retrofit_error_server);
                                         }
                                     }
                                     break;
                                 case NETWORK:
                                     errMsg = getResources().getString(R.string.retrofit_error_network);
                                     break;
                                 default:
                                     break;
                             }

                             textViewSignUpError.setText(errMsg);
                             // On failure, the hint and terms texts are also recolored with
                             // hint_replies and keep that color afterwards.
                             textViewSignUpValidHint.setTextColor(getResources().getColor(R.color.hint_replies));
                             textViewSignUpTerms.setTextColor(getResources().getColor(R.color.hint_replies));
                             textViewSignUpError.setVisibility(View.VISIBLE);
                             Analytics.trackSignUpError();
                             return errMsg;
                         }
                     });
    }

    @OnClick(R.id.textViewForgotPassword)
    public void forgotPasswordOnClick() {
        switchPanel(PANEL_RECOVER_PASSWORD_MODE);
    }

    @OnClick(R.id.recoverPassButton)
    public void recoverPasswordOnClick() {
        myProgressView.setVisibility(View.VISIBLE);
        // Unlike the other two calls, this callback is built with true, and its error path hands
        // over to ApiCallback.handleError after hiding the progress view, so the message shown is
        // decided there.
        ApiClient.recoverPassword(recoverPassEmailEditText.getText().toString(), new ApiCallback<Response>(this, true) {
            @Override
            public void success(Response response, Response response2) {
                onRecoverSuccess(response, response2);
            }

            public void onRecoverSuccess(Response response, Response response2) {
                myProgressView.setVisibility(View.INVISIBLE);
                RecoverSentDialog recoverSentDialog = RecoverSentDialog.newInstance();
                // The dialog can't be cancelled by Back or by outside taps. This activity
                // implements DialogDismissListener, and onDialogDismissed closes the dialog and
                // slides back to the start panel.
                recoverSentDialog.setCancelable(false);
                recoverSentDialog.show(getSupportFragmentManager(), "recover_sent");
            }

            @Override
            public String handleError(RetrofitError retrofitError) {
                myProgressView.setVisibility(View.INVISIBLE);
                return super.handleError(retrofitError);
            }
        });
    }

    /**
     * Stores the sign in/sign up result and switches to main activity.
     *
     * @param signInSignUpResponseModel response of the sign in or sign up call
     */
    private void completeSignIn(RegistrationsOauthResponseModel signInSignUpResponseModel) {
        // Credentials are stored before MainActivity starts. finish removes this activity, so Back
        // from MainActivity does not return to the sign forms.
        ApiClient.storeCredentials(this, signInSignUpResponseModel);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * When this item is clicked show date picker.
     */
    @OnClick(R.id.signUpDOBEditText)
    public void signUpSetBirthday() {
        // The birth date field's current display text is passed to the picker. The chosen date
        // comes back later as a DateSetEvent, handled by onDateSetEvent.
        DatePickerFragment
                .newInstance(signUpDOBEditText.getText().toString())
                .show(getSupportFragmentManager(), "signDatePicker");
    }

    @OnClick(R.id.actionBarBackButton)
    public void onActionBarBackButtonClicked() {
        // The on-screen back button follows the same path as the system Back key.
        onBackPressed();
    }

    /**
     * Performs some basic email validation. Only checks that the email has the @ symbol.
     *
     * @param email to be validated
     * @return true if email contains @
     */
    final boolean isValidEmail(String email) {
        final String EMAIL_PATTERN =
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*"
                + "(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        pattern.matcher(email);
        // The result depends only on whether the string contains "@". "a@b" and "@" both return
        // true, while "ab.com" and an empty string return false.
        return email.contains("@");
    }

    /**
     * Method handles the transitions between different panels: main, sign in, sign up, recover pass... panels
     *
     * @param panel panel to show
     */
    private void switchPanel(final int panel) {
        // based on the requested panel, decide what to do
        switch (panel) {
            // Each form case sets the back button's title, places the container one screen width
            // to the right and animates it by -slideDistance over 500 ms to x=0.
            case PANEL_SIGN_IN_MODE: {
                actionBarBackButton.setText(getResources().getString(R.string.sign_in_button_text));

                // slide in from the right
                signInUpLayout.setX(slideDistance);
                com.nineoldandroids.view.ViewPropertyAnimator.animate(signInUpLayout).setDuration(500L).xBy(-slideDistance)
                            .setListener(new SimpleAnimationListener() {

                                @Override
                                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                    // Visibility changes happen when the slide begins, which makes
                                    // this form the only visible one inside the container.
                                    signUpLayout.setVisibility(View.GONE);
                                    recoverPassLayout.setVisibility(View.GONE);
                                    signInUpLayout.setVisibility(View.VISIBLE);
                                    signInLayout.setVisibility(View.VISIBLE);

                                    // The start-panel buttons are made unclickable in this method
                                    // and clickable again in onAnimationEnd, so taps on them in between
                                    // do nothing.
                                    goSignInButton.setClickable(false);
                                    goSignUpButton.setClickable(false);
                                }

                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                    // prepareFormPanel runs only after the slide finishes.
                                    ScreenUtils.prepareFormPanel(SignActivity.this);
                                    // The start panel is hidden only in onAnimationEnd; this method
                                    // leaves it visible.
                                    firstLayout.setVisibility(View.GONE);
                                    goSignInButton.setClickable(true);
                                    goSignUpButton.setClickable(true);
                                }
                            }).start();

                // panelMode changes right away, before the animation ends, so Back or onResume
                // during the 500 ms slide already see the new panel.
                panelMode = panel;
                trackPanelView();
                break;
            }
            case PANEL_SIGN_UP_MODE: {
                actionBarBackButton.setText(getResources().getString(R.string.sign_up_button_text));

                // slide in from the right
                signInUpLayout.setX(slideDistance);
                com.nineoldandroids.view.ViewPropertyAnimator.animate(signInUpLayout).setDuration(500L).xBy(-slideDistance)
                            .setListener(new SimpleAnimationListener() {

                                @Override
                                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                    signInLayout.setVisibility(View.GONE);
                                    recoverPassLayout.setVisibility(View.GONE);
                                    signInUpLayout.setVisibility(View.VISIBLE);
                                    signUpLayout.setVisibility(View.VISIBLE);

                                    goSignInButton.setClickable(false);
                                    goSignUpButton.setClickable(false);
                                }

                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                    ScreenUtils.prepareFormPanel(SignActivity.this);
                                    firstLayout.setVisibility(View.GONE);
                                    goSignInButton.setClickable(true);
                                    goSignUpButton.setClickable(true);
                                }
                            }).start();
                panelMode = panel;
                trackPanelView();
                break;
            }
            // Same slide as the other form panels, but without a trackPanelView call.
            // trackPanelView also has no case for this mode, so no pageview is sent for the
            // recovery panel.
            case PANEL_RECOVER_PASSWORD_MODE: {
                actionBarBackButton.setText(getResources().getString(R.string.recover_password));
                signInUpLayout.setX(slideDistance);
                com.nineoldandroids.view.ViewPropertyAnimator.animate(signInUpLayout).setDuration(500L).xBy(-slideDistance)
                            .setListener(new SimpleAnimationListener() {

                                @Override
                                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                    signInLayout.setVisibility(View.GONE);
                                    signUpLayout.setVisibility(View.GONE);
                                    signInUpLayout.setVisibility(View.VISIBLE);
                                    recoverPassLayout.setVisibility(View.VISIBLE);

                                    goSignInButton.setClickable(false);
                                    goSignUpButton.setClickable(false);
                                }

                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                    ScreenUtils.prepareFormPanel(SignActivity.this);
                                    firstLayout.setVisibility(View.GONE);
                                    goSignInButton.setClickable(true);
                                    goSignUpButton.setClickable(true);
                                }
                            }).start();

                panelMode = panel;
                break;
            }
            // Reached for PANEL_MAIN_MODE and for any other value. The container is placed at x=0
            // and slid right by slideDistance, which leaves it off screen, at x=1080 on a 1080 px
            // screen.
            default: {
                signInUpLayout.setX(0);
                com.nineoldandroids.view.ViewPropertyAnimator.animate(signInUpLayout).setDuration(500L).xBy(slideDistance)
                            .setListener(new SimpleAnimationListener() {

                                @Override
                                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                    // The start panel is shown as soon as the slide begins, so it
                                    // is visible behind the departing container.
                                    firstLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                    ScreenUtils.prepareStartPanel(SignActivity.this);
                                    // The form container is hidden in onAnimationEnd; the start panel
                                    // is shown in onAnimationStart.
                                    signInUpLayout.setVisibility(View.GONE);
                                }
                            }).start();
                panelMode = panel;
                trackPanelView();
                break;
            }
        }
    }

    /**
     * Receives the picked date through the TinyBus bus. The text is set before validation, so the
     * now non-empty date field counts in isSignUpFormValid.
     */
    @Subscribe
    public void onDateSetEvent(DateSetEvent dateSetEvent) {
        signUpDOBEditText.setText(dateSetEvent.displayDate);
        signUpButton.setEnabled(isSignUpFormValid());
        textViewSignUpValidHint.setVisibility(isSignUpFormValid() ? View.GONE : View.VISIBLE);
        // dobIso is assigned after the checks. The checks read only the edit text, so this order
        // does not change their result.
        dobIso = dateSetEvent.apiDate;
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {
        // Closes the given dialog and returns to the start panel, which ends the recovery flow.
        dialog.dismiss();
        switchPanel(PANEL_MAIN_MODE);
    }

    /**
     * Sends one pageview for panelMode. PANEL_RECOVER_PASSWORD_MODE and unknown values fall to the
     * empty default and send nothing.
     */
    private void trackPanelView() {
        switch (panelMode) {
            case PANEL_MAIN_MODE: {
                Analytics.trackStartPanel();
                break;
            }
            case PANEL_SIGN_IN_MODE: {
                Analytics.trackSignInPanel();
                break;
            }
            case PANEL_SIGN_UP_MODE: {
                Analytics.trackSignUpPanel();
                break;
            }
            default: {
                // nothing
            }
        }
    }

    /**
     * Sets a click listener on a specified substring of a text view text.
     * This is meant for small parts of the text, like terms and conditions link.
     *
     * @param view text view holding the text
     * @param clickableText substring to make clickable
     * @param listener listener called on click
     */
    public static void linkifyText(TextView view, String clickableText, LinkClickListener listener) {
        // Works on the view's current text, so that text must already be set, for example from the
        // layout, before this is called.
        CharSequence text = view.getText();
        String string = text.toString();
        LinkSpan span = new LinkSpan(listener);
        String rawClickableText;
        rawClickableText = clickableText;

        int start = string.indexOf(rawClickableText);
        int end = start + rawClickableText.length();
        if (start == -1) {
            return;
        }
        // Text that is already Spannable gets the span in place. Otherwise a SpannableString is
        // built from it, spanned and set back on the view.
        if (text instanceof Spannable) {
            ((Spannable) text).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            SpannableString spannable = SpannableString.valueOf(text);
            spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannable);
        }

        // LinkMovementMethod is what passes taps to clickable spans, so it is installed unless the
        // view already uses it.
        MovementMethod movementMethod = view.getMovementMethod();
        if ((movementMethod == null) || !(movementMethod instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
