package com.elrovex.fling.features.authentication;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.elrovex.fling.R;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.views.MaterialEditTextWithFont;
import com.elrovex.fling.views.TextViewWithFont;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

/**
 * Second sign-up step: email and password. Input is copied into AuthActivity's registration data
 * when the view is destroyed and before signing up. AuthActivity.doSignup shows the server's email
 * errors in sign_up_email_warning.
 */
public class SignUpFragment2 extends BaseFragment {

    public static final String TAG = "SignUpFragment2";

    @Bind(R.id.sign_up_email_warning)   TextView                    emailWarning;
    @Bind(R.id.sign_up_email)           MaterialEditTextWithFont    email;
    @Bind(R.id.sign_up_password)        MaterialEditTextWithFont    password;

    @Bind(R.id.sign_up_next)            Button              next;

    @Bind(R.id.toolbar_title)           TextViewWithFont    toolbarTitle;

    private DBRegistrationData registrationData;

    /**
     * New email text clears the error state and warning left by a failed sign-up.
     */
    @OnTextChanged(R.id.sign_up_email)
    public void emailChanged() {
        email.setError(false);
        emailWarning.setVisibility(View.GONE);
        dataChanged();
    }

    @OnTextChanged(R.id.sign_up_password)
    public void passwordChanged() {
        dataChanged();
    }

    /**
     * Next is enabled for an email that EmailValidator accepts and a password of at least one
     * character; the server checks the rest.
     */
    private void dataChanged() {
        if (EmailValidator.isValidEmail(email.getText().toString()) && password.length() >= 1) {
            next.setEnabled(true);
        } else {
            next.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_step2, container, false);
        ButterKnife.bind(this, view);

        toolbarTitle.setText(getString(R.string.sign_up));

        Mixpanel.startTimer(getActivity(), "Sign Up Screen 2 Dismissed");

        // The keyboard's done action on the password field signs up like the button does.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && next.isEnabled()) {
                    nextClick();
                    return true;
                }
                return false;
            }
        });

        restoreViews();
        return view;
    }

    private void restoreViews() {
        registrationData = ((AuthActivity) getActivity()).getRegistrationData();

        if (registrationData.getEmail() != null) {
            email.setText(registrationData.getEmail());
        }
        if (registrationData.getPassword() != null) {
            password.setText(registrationData.getPassword());
        }

        dataChanged();
    }

    @OnClick(R.id.sign_up_next)
    public void nextClick() {
        Mixpanel.signUpScreenDismissed(getActivity(), "Sign Up Screen 2 Dismissed", "Sign Up");
        saveRegistrationData();
        ((AuthActivity) getActivity()).doSignup();
    }

    @Override
    public void onResume() {
        super.onResume();

        email.requestFocus();
        UIUtil.showKeyboard(getActivity(), email);
    }

    @Override
    public void onDestroyView() {
        saveRegistrationData();
        super.onDestroyView();
    }

    /**
     * AuthActivity.onBackPressed logs the dismissal of this step by its tag.
     */
    @OnClick(R.id.toolbar_back)
    public void toolbarBackClicked() {
        UIUtil.hideKeyboard(getActivity());
        ((AuthActivity) getActivity()).toolbarBackClicked(null);
    }

    private void saveRegistrationData() {
        registrationData.setEmail(email.getText().toString());
        registrationData.setPassword(password.getText().toString());
    }
}
