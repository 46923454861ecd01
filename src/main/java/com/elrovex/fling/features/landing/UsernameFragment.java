/*
 * Drives the sign-up username step: as the user types, the name is checked with the server after a
 * pause, and the status icon, label, text color and Next button show the result; a valid name can
 * then be reserved to move on to the sign-up form. Text changes go through onUsernameChange, which
 * posts validateServer on a shared Handler, and validateServer's callbacks pick one display state.
 * Only displayValidState sets usernameValid, which gates reserving from the keyboard. The host
 * activity must be an AuthActivity, whose registration data fills the field and receives the
 * reserved name, and a sticky device-token event sets deviceTokenReady while the fragment is
 * started.
 */
package com.elrovex.fling.features.landing;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.elrovex.fling.R;
import com.elrovex.fling.app.events.DeviceTokenReadyEvent;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.features.authentication.AuthActivity;
import com.elrovex.fling.features.authentication.FlingErrorHandler;
import com.elrovex.fling.features.authentication.SignUpFragment;
import com.elrovex.fling.features.shared.BaseActivity;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.helpers.AnimEndListener;
import com.elrovex.fling.views.UsernameStateView;

import de.greenrobot.event.EventBus;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UsernameFragment extends BaseFragment {

    public static final String TAG = "UsernameFragment";

    @Bind(R.id.username_input)
    EditText username;

    @Bind(R.id.username_status_text)
    TextView statusLabel;

    @Bind(R.id.username_status_icon)
    UsernameStateView statusIcon;

    @Bind(R.id.username_fragment_next_button)
    Button nextBtn;

    /**
     * Shared with AuthActivity: read in restoreViews and written back with the reserved name in
     * saveRegistrationData.
     */
    private DBRegistrationData registrationData;
    /**
     * Holds the pending delayed validation; clearing it both restarts the typing pause and drops
     * that work when the view is destroyed.
     */
    private final Handler handler = new Handler();
    /**
     * Kept so displayText can cancel a status-label fade that is still running before it starts
     * the next one.
     */
    private ObjectAnimator animator;
    /**
     * True only after the server accepted the exact current text; any edit resets it to false.
     */
    private boolean usernameValid = false;
    private boolean deviceTokenReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_username, container, false);
        // Binding comes before restoreViews, because restoreViews writes to the bound field and
        // relies on the text watcher.
        ButterKnife.bind(this, v);

        // If a name was saved earlier, this refills the field and starts validation at once.
        restoreViews();

        username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Returning true consumes the Next key, so nothing happens until the name is
                    // valid; when it is valid, the reserve request starts and returning false lets
                    // the default action run.
                    if(!usernameValid) return true;
                    doReserveUsername();
                }
                return false;
            }
        });

        animateUsernameEditText();

        // Starts at the same 0.3 scale that the hidden state animates to, so the first
        // showNextButton(true) grows it from there.
        nextBtn.setScaleX(0.3f);
        return v;
    }

    private void animateUsernameEditText() {
        // The hint is removed while the field is squeezed and put back once the overshoot scale-up
        // ends, so the hint text is not drawn while the field is stretched.
        final String hint = username.getHint().toString();
        username.setHint("");

        username.setScaleX(0.3f);
        username.animate()
                .scaleX(1.0f)
                .setDuration(150)
                .setStartDelay(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                .setInterpolator(new OvershootInterpolator())
                .setListener(new AnimEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        username.setHint(hint);
                    }
                })
                .start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop. The token event is sticky, so one posted
        // before registering is delivered on registration.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with registerSticky in onStart, so events posted between onStop
        // and the next onStart are not delivered until then.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Passing null removes every pending validation runnable, so none runs after the views are
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        username.requestFocus();
        // Focus and keyboard are requested on each resume, so the field is ready when the user
        // returns from another screen.
        UIUtil.showKeyboard(getActivity(), username);
    }

    @OnClick(R.id.username_back_arrow)
    public void backArrowClick() {
        UIUtil.hideKeyboard(getActivity());
        getActivity().onBackPressed();
    }

    ///////////////////////////////////// Input Fields Behaviour /////////////////////////////////////

    @OnTextChanged(R.id.username_input)
    public void onUsernameChange() {
        // Any edit invalidates the previous result before a new check is scheduled.
        usernameValid = false;

        //Display loading state
        displayLoadingState();

        //Cancel previous events
        handler.removeCallbacksAndMessages(null);

        // Example of the 500 ms pause: typing "a" and then "b" 200 ms later clears the first post
        // and posts again, so one request goes out for "ab" about 500 ms after the last key. Empty
        // text sends nothing and shows the empty state.
        if (username.getText().length() > 0) {
            //Call the server after a little delay to not spam the API
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    validateServer();
                }
            }, 500);
        } else {
            displayEmptyState();
        }
    }

    private void validateServer() {
        // The text at call time is captured so a late reply can be compared with what the field
        // holds when the reply arrives.
        final String f_username = username.getText().toString();
        FlingApi.validateUsername(f_username, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                //If fragment was meanwhile detached return
                if (!isAdded()) return;

                //If username still the same as when the API was called
                if (username.getText().toString().equals(f_username)) {
                    // A reply for older text is dropped, which leaves the loading state that the
                    // newer edit already set.
                    displayValidState();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                //If fragment was meanwhile detached return
                if (!isAdded()) return;

                // HTTP errors become an inline message for the current text; if no message comes
                // back, the state is left as it is. Other kinds, such as network failures, show an
                // alert whatever the field now holds.
                if (error.getKind() == RetrofitError.Kind.HTTP) {
                    //If username still the same as when the API was called
                    if (username.getText().toString().equals(f_username)) {
                        String message = FlingErrorHandler.getMessage(getContext(), error);
                        if (message !=null) displayErrorState(message);
                    }
                } else
                    FlingErrorHandler.alert(getContext(), error);
            }
        });
    }

    ///////////////////////////////////////////// Views /////////////////////////////////////////////

    private void displayEmptyState() {
        username.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_dark_text_2));
        statusIcon.setState(UsernameStateView.STATE_HIDDEN);
        // Passing null fades the label out while keeping its previous text.
        displayText(null);
        showNextButton(false);
    }

    private void displayErrorState(String text) {
        username.setTextColor(ContextCompat.getColor(getContext(), R.color.red_text_2));
        statusIcon.setState(UsernameStateView.STATE_ERROR);
        displayText(text);
        showNextButton(false);
    }

    private void displayValidState() {
        username.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_dark_text_2));
        statusIcon.setState(UsernameStateView.STATE_CORRECT);
        displayText(null);
        // This flag is set before the button animates in, and it is what lets the keyboard Next
        // action reserve.
        usernameValid = true;
        showNextButton(true);
    }

    private void displayLoadingState() {
        username.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_dark_text_2));
        statusIcon.setState(UsernameStateView.STATE_LOADING);
        displayText(null);
        showNextButton(false);
    }

    private void showNextButton(boolean show) {
        if (show) {
            // Fades and scales together over 250 ms: shown means alpha 1 and full width, hidden
            // means alpha 0 and 30 percent width.
            nextBtn.animate().alpha(1f).setDuration(250).start();
            nextBtn.animate().scaleX(1.0f).setDuration(250)
                    .setInterpolator(new OvershootInterpolator()).start();
        } else {
            nextBtn.animate().alpha(0f).setDuration(250).start();
            nextBtn.animate().scaleX(0.3f).setDuration(250)
                    .setInterpolator(new OvershootInterpolator()).start();
        }
    }

    private void displayText(String text) {
        // The label fades to alpha 1 for text and to 0 for null.
        float desiredAlpha = text == null ? 0f : 1f;

        if (text != null)
            statusLabel.setText(text);

        // A running fade is cancelled so the new one starts from the label's current alpha instead
        // of two animations driving it at once.
        if (animator != null && animator.isRunning())
            animator.cancel();

        // With a single value, the animator reads the current alpha as its start value.
        animator = ObjectAnimator.ofFloat(statusLabel, "alpha", desiredAlpha);
        animator.setDuration(200);
        animator.start();
    }

    ///////////////////////////////////// Reserve Username Logic /////////////////////////////////////

    @OnClick(R.id.username_fragment_next_button)
    public void nextClick() {
        // The button stays clickable while hidden, so an alpha of exactly 1 is the gate: clicks
        // during a fade-in or after hiding do nothing.
        if(nextBtn.getAlpha() == 1) doReserveUsername();
    }

    /**
     * Callers must check validity first, and the host must be a BaseActivity for the loading
     * overlay.
     */
    private void doReserveUsername() {
        //Display loading dialog
        ((BaseActivity) getActivity()).showLoading(true);

        //Make the call to continue with the form
        FlingApi.reserveUsername(username.getText().toString(), new Callback<Response>() {
            // Saves the name into the shared registration data and hides the overlay before
            // replacing this screen with SignUpFragment; the isAdded check avoids using an
            // activity that is no longer there.
            @Override
            public void success(Response response, Response response2) {
                //If fragment was meanwhile detached return
                if (!isAdded()) return;

                //Save the data
                saveRegistrationData();

                //Remove loading dialog
                ((BaseActivity) getActivity()).showLoading(false);

                //Open next step
                ((BaseActivity) getActivity()).showFragment(new SignUpFragment(), false, true, "SignUpFragment", false, false, false);
            }

            // Failure hides the overlay and shows an alert, and if no device-token event has
            // arrived yet it asks AuthActivity to produce one.
            @Override
            public void failure(RetrofitError error) {
                //If fragment was meanwhile detached return
                if (!isAdded()) return;

                //Remove loading dialog
                ((BaseActivity) getActivity()).showLoading(false);

                //Alert user
                FlingErrorHandler.alert(getContext(), error);

                //If device token not ready yet, generate device token
                if (!deviceTokenReady) ((AuthActivity) getActivity()).generateDeviceToken();
            }
        });
    }

    ///////////////////////////////////////// Data Logic /////////////////////////////////////////////

    private void restoreViews() {
        registrationData = ((AuthActivity) getActivity()).getRegistrationData();
        // A null saved name leaves the field as laid out. Otherwise setText already fires the text
        // watcher and the explicit call follows; the second call clears the check the first one
        // posted, so only one request is sent.
        if (registrationData.getUsername() != null) {
            username.setText(registrationData.getUsername());
            onUsernameChange();
        }
    }

    private void saveRegistrationData() {
        // Stores the field's text as it is when the reservation succeeds.
        registrationData.setUsername(username.getText().toString());
    }

    ////////////////////////////////// DeviceToken Callback //////////////////////////////////////////

    public void onEventMainThread(DeviceTokenReadyEvent event) {
        // Delivered on the main thread; once set, the flag stays true for the life of the
        // fragment.
        deviceTokenReady = true;
    }
}
