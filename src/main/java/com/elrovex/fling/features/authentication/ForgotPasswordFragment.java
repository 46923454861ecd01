/*
 * Shows a one-field form for recovering a password. The recover button is enabled only while the
 * typed address passes EmailValidator, and a tap hands that address to the hosting AuthActivity's
 * resetPassword. The click handler casts getActivity() to AuthActivity, so this fragment must be
 * hosted by one. On each resume the email field takes focus and the keyboard opens.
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
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.views.TextViewWithFont;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

public class ForgotPasswordFragment extends BaseFragment {

    @Bind(R.id.forgot_password_email)   EditText    email;
    @Bind(R.id.forgot_password_recover) Button      recover;
    @Bind(R.id.toolbar_title)           TextViewWithFont toolbarTitle;

    private int attemptCounter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        ButterKnife.bind(this, view);
        toolbarTitle.setText(getString(R.string.recover));
        return view;
    }

    @OnTextChanged(R.id.forgot_password_email)
    public void emailChanged() {
        // This runs on every keystroke through the bound text watcher, so the button state always
        // follows the current text. For example, removing the last character of a valid address
        // can disable it again.
        if (EmailValidator.isValidEmail(email.getText().toString())) {
            recover.setEnabled(true);
        } else {
            recover.setEnabled(false);
        }
    }

    @OnClick(R.id.forgot_password_recover)
    public void recoverClick () {
        ((AuthActivity) getActivity()).resetPassword(email.getText().toString());
    }

    @OnClick(R.id.toolbar_back)
    public void toolbarBackClicked() {
        // The toolbar back arrow does the same as the system Back key by delegating to the
        // activity.
        getActivity().onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested before the keyboard is shown, so typing goes straight into the email
        // field.
        email.requestFocus();
        UIUtil.showKeyboard(getActivity(), email);
    }
}
