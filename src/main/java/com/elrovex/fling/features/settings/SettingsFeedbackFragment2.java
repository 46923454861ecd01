package com.elrovex.fling.features.settings;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.elrovex.fling.data.models.Feedback;
import com.elrovex.fling.features.misc.DialogManager;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.utils.KeyboardUtil;
import com.elrovex.fling.views.TextViewWithFont;

/**
 * Second feedback step. It takes the message and sends it with the reply email from
 * SettingsFeedbackFragment1 (the "email" argument), then closes both steps.
 */
public class SettingsFeedbackFragment2 extends BaseFragment {

	private SettingsActivity activity;

	@Bind(R.id.toolbar_settings_edit_title)
	TextViewWithFont toolbarTitle;

	@Bind(R.id.settings_feedback_message)
	EditText messageField;
	@Bind(R.id.settings_feedback_send_btn)
	Button sendBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assumes the host is SettingsActivity. Any other host throws ClassCastException here.
		activity = (SettingsActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewGroup = inflater.inflate(R.layout.fragment_settings_feedback_step2, container, false);

		ButterKnife.bind(this, viewGroup);

		toolbarTitle.setText(getString(R.string.settings_send_feedback));

		messageFieldChange();
		messageField.requestFocus();
		KeyboardUtil.showKeyboard(activity);
		return viewGroup;
	}

	@OnTextChanged(R.id.settings_feedback_message)
	public void messageFieldChange() {

		// Send stays enabled only while the message has some text besides spaces.
		sendBtn.setEnabled(messageField.getText().toString().trim().length() > 0);
	}

	/**
	 * The request goes through UserManager.sendFeedback, whose caching callback keeps it for a
	 * retry when it cannot be sent now.
	 */
	@OnClick(R.id.settings_feedback_send_btn)
	public void sendClick() {
		Feedback feedback = new Feedback();
		feedback.setEmail(getArguments().getString("email"));
		DBRegistrationData user = UserManager.getCurrentUser();
		feedback.setAccountEmail(user.getEmail());
		feedback.setContent(messageField.getText().toString().trim());
		// The same version the settings screen shows.
		feedback.setAppVersion("2.7.7");
		feedback.setDevice(Build.MANUFACTURER + " " + Build.MODEL);
		feedback.setOs("Android " + Build.VERSION.RELEASE);

		UserManager.sendFeedback(feedback);

		KeyboardUtil.hideKeyboard(getActivity());
		DialogManager.show(activity, getString(R.string.settings_feedback2_sent));

		// Pops this step and the email step before it, back to the settings list.
		FragmentManager fm = getFragmentManager();
		int backStackCount = fm.getBackStackEntryCount();
		fm.popBackStack(fm.getBackStackEntryAt(backStackCount - 2).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@OnClick(R.id.toolbar_settings_edit_back)
	public void backClick() {
		KeyboardUtil.hideKeyboard(getActivity());
		getFragmentManager().popBackStack();
	}
}
