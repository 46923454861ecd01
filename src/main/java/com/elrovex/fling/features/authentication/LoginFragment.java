/*
 * Collects an email and password for signing in and hands them to the hosting AuthActivity's
 * doSignIn. The log-in button is enabled only while the email passes EmailValidator and the
 * password is non-empty. The typed values live in the activity's shared registration data: they
 * are read back into the fields when the view is created and written out when it is destroyed.
 * Because of this, moving to the forgot-password screen and back keeps what was typed. Every
 * handler casts getActivity() to AuthActivity, so that must be the host.
 */
package com.elrovex.fling.features.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.elrovex.fling.R;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.views.TextViewWithFont;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

public class LoginFragment extends BaseFragment {

    @Bind(R.id.log_in_email)        EditText            email;
    @Bind(R.id.log_in_password)     EditText            password;
    @Bind(R.id.log_in_log_in)       Button              logIn;
    @Bind(R.id.toolbar_title)       TextViewWithFont    toolbarTitle;

    private DBRegistrationData logInData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_in, container, false);
        ButterKnife.bind(this, view);

        // This must come before restoreViews, which reads logInData, and before onDestroyView,
        // which writes into it.
        logInData = ((AuthActivity) getActivity()).getRegistrationData();

        // ButterKnife.bind has already attached the text watchers, so each setText here triggers
        // dataChanged. The log-in button then matches the restored text without an extra call.
        restoreViews();
        toolbarTitle.setText(getString(R.string.sign_in));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        email.requestFocus();
        UIUtil.showKeyboard(getActivity(), email);
    }

    @OnTextChanged(R.id.log_in_email)
    public void emailChanged() {
        dataChanged();
    }

    @OnTextChanged(R.id.log_in_password)
    public void passwordChanged() {
        dataChanged();
    }

    private void dataChanged() {
        // Example: a valid email with an empty password gives length 0, so the button is disabled.
        // One typed character is enough to enable it.
        if (EmailValidator.isValidEmail(email.getText().toString()) && password.length() >= 1) {
            logIn.setEnabled(true);
        } else {
            logIn.setEnabled(false);
        }
    }

    private void restoreViews() {
        // Null means nothing was saved yet, so the fields keep their inflated content.
        if (logInData.getEmailLogin() != null) {
            email.setText(logInData.getEmailLogin());
        }
        if (logInData.getPasswordLogin() != null) {
            password.setText(logInData.getPasswordLogin());
        }
    }

    @Override
    public void onDestroyView() {
        // Saving happens before the super call while the bound views are still referenced.
        // Whatever is captured here is what restoreViews puts back next time.
        saveLoginData();
        super.onDestroyView();
    }

    private void saveLoginData() {
        // Empty fields are saved as empty strings rather than null, so a later restore sets empty
        // text.
        logInData.setEmailLogin(email.getText().toString());
        logInData.setPasswordLogin(password.getText().toString());
    }

    @OnClick(R.id.log_in_forgot_password)
    public void forgotPasswordClick() {
        ((AuthActivity) getActivity()).showFragment(new ForgotPasswordFragment(), false, true);
    }

    @OnClick(R.id.log_in_log_in)
    public void logInClicked() {
        ((AuthActivity) getActivity()).doSignIn(email.getText().toString(), password.getText().toString());
    }

    @OnClick(R.id.toolbar_back)
    public void toolbarBackClicked() {
        // The keyboard is hidden first, while this fragment's activity still shows it. Then the
        // activity is told which screen the back came from.
        UIUtil.hideKeyboard(getActivity());
        ((AuthActivity) getActivity()).toolbarBackClicked(AuthActivity.LOG_IN_FRAGMENT);
    }

}
