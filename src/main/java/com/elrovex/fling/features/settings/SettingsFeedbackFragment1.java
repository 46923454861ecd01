/*
 * First feedback step, which asks for a reply email prefilled from the current user. Continue is
 * enabled only while the text passes EmailValidator. Continue passes the entered text to
 * SettingsFeedbackFragment2 under the key "email" through the host SettingsActivity. Back hides
 * the keyboard and pops the back stack.
 */
package com.elrovex.fling.features.settings;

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

import com.google.gson.JsonSyntaxException;
import com.elrovex.fling.R;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.features.authentication.EmailValidator;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.utils.KeyboardUtil;
import com.elrovex.fling.views.TextViewWithFont;

public class SettingsFeedbackFragment1 extends BaseFragment {

	private SettingsActivity activity;

	@Bind(R.id.toolbar_settings_edit_title)
	TextViewWithFont toolbarTitle;

	@Bind(R.id.settings_feedback_email)
	EditText emailField;
	@Bind(R.id.settings_feedback_continue_btn)
	Button continueBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast requires the host to be SettingsActivity. continueClick and the keyboard call
		// both use this reference.
		activity = (SettingsActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewGroup = inflater.inflate(R.layout.fragment_settings_feedback_step1, container, false);

		ButterKnife.bind(this, viewGroup);

		toolbarTitle.setText(getString(R.string.settings_send_feedback));

		DBRegistrationData user;
		// A JsonSyntaxException while reading the current user only leaves the field unfilled.
		try {
			user = UserManager.getCurrentUser();
			emailField.setText(user.getEmail());
		} catch (JsonSyntaxException ignored) {
		}
		// Called directly so the button state is set even when no prefill happened and no text
		// change fired.
		emailFieldChange();
		emailField.requestFocus();
		KeyboardUtil.showKeyboard(activity);
		return viewGroup;
	}

	@OnTextChanged(R.id.settings_feedback_email)
	public void emailFieldChange() {

		if (EmailValidator.isValidEmail(emailField.getText().toString())) {
			continueBtn.setEnabled(true);
		} else {
			continueBtn.setEnabled(false);
		}
	}

	@OnClick(R.id.settings_feedback_continue_btn)
	public void continueClick() {
		SettingsFeedbackFragment2 fragmentNext = new SettingsFeedbackFragment2();
		Bundle b = new Bundle();
		b.putString("email", emailField.getText().toString());
		fragmentNext.setArguments(b);
		activity.showFragment(fragmentNext, false, true);
	}

	@OnClick(R.id.toolbar_settings_edit_back)
	public void backClick() {
		KeyboardUtil.hideKeyboard(getActivity());
		getFragmentManager().popBackStack();
	}
}
