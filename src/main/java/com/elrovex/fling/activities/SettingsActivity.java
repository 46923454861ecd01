package com.elrovex.fling.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Bind;
import butterknife.OnClick;

import com.elrovex.fling.R;
import com.elrovex.fling.events.DateSetEvent;
import com.elrovex.fling.fragments.DatePickerFragment;
import com.elrovex.fling.location.LocationService;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.tracking.AnalyticsTracker;
import com.elrovex.fling.utils.Analytics;
import com.elrovex.fling.utils.DateUtils;
import com.elrovex.fling.utils.DeviceInfo;
import com.elrovex.fling.utils.PreferenceUtils;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.views.FloatLabelLayout;
import com.elrovex.fling.views.MyProgressView;

import de.halfbit.tinybus.Subscribe;

/**
 * Settings screen with two panels: the profile settings and a change-password panel that slides in
 * over them. settingsVisible says which one back navigation and analytics refer to.
 */
public class SettingsActivity extends BaseActivity {

	@Bind(R.id.settingsLayout)
	LinearLayout settingsLayout;
	@Bind(R.id.actionBarBackButton)
	Button actionBarBackButton;
	@Bind(R.id.layoutChangePassword)
	LinearLayout layoutChangePassword;
	@Bind(R.id.numberOfFlingsSeekBar)
	SeekBar numberOfFlingsSeekBar;
	@Bind(R.id.flingsNumberTextView)
	TextView flingsNumberTextView;
	@Bind(R.id.firstNameEditText)
	EditText firstNameEditText;
	@Bind(R.id.emailEditText)
	EditText emailEditText;
	@Bind(R.id.dobEditText)
	EditText dobEditText;
	@Bind(R.id.flingNotificationsCheckBox)
	CheckBox flingNotificationsCheckBox;
	@Bind(R.id.changePasswordButton)
	Button changePasswordButton;
	@Bind(R.id.currentPasswordEditText)
	EditText currentPasswordEditText;
	@Bind(R.id.newPasswordEditText)
	EditText newPasswordEditText;
	@Bind(R.id.repeateNewPasswordEditText)
	EditText repeateNewPasswordEditText;
	@Bind(R.id.versionFooter)
	TextView versionFooter;
	@Bind(R.id.myProgressView)
	MyProgressView myProgressView;

	/**
	 * Screen width in pixels, used as the slide offset for the password panel.
	 */
	private int slideDistance;
	private boolean settingsVisible = true;
	/**
	 * Flings per day as shown on the seek bar; always the bar progress plus 5.
	 */
	int flingCount;
	boolean hasCurrentPassword = false;
	boolean hasNewPassword = false;
	boolean passwordsMatch = false;
	/**
	 * Reported to the analytics tracker when the session ends. It is set by a profile save
	 * attempt, a notification toggle or a password change.
	 */
	boolean settingsChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity_settings is the layout of the program's settings screen (features.settings).
		setContentView(R.layout.activity_older_settings);
		// The session opened here is closed in flushSettings, which onDestroy calls.
		AnalyticsTracker.startSettingsSession();
		ButterKnife.bind(this);

		slideDistance = ScreenUtils.getScreenWidth(this);
		populateFields();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			View view = findViewById(R.id.view);
			view.setVisibility(View.GONE);
		}

		// Seek bar change listener
		numberOfFlingsSeekBar
				.setOnSeekBarChangeListener(new SettingsActivity$1(this));

		// Set password edit text watchers
		setupPasswordWatchers();

		LocationService.getInstance().refreshLocation();
	}

	@Override
	protected void onDestroy() {
		flushSettings();
		super.onDestroy();
	}

	/**
	 * On return to the screen, tracks whichever panel was showing when it was left.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (settingsVisible) {
			Analytics.trackSettingsScreen();
		} else {
			Analytics.trackChangePasswordScreen();
		}
	}

	private void populateFields() {
		SettingsActivity.this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Action bar
		actionBarBackButton.setText(getString(R.string.settings_action_bar_title));
		// Number of flings per day
		flingCount = PreferenceUtils.getInt(this, "usersNumberOfFlings");
		// Progress 0 stands for 5 flings, so a stored count of 12 gives progress 7. The seek bar
		// listener adds the 5 back.
		numberOfFlingsSeekBar.setProgress(flingCount - 5);
		flingsNumberTextView.setText(String.valueOf(flingCount));
		// First name
		firstNameEditText.setText(PreferenceUtils.getString(SettingsActivity.this,
				"userFirstName"));
		// Email
		emailEditText.setText(PreferenceUtils.getString(SettingsActivity.this,
				"userEmail"));
		// Date of birth
		String dob = PreferenceUtils
				.getString(SettingsActivity.this, "userDob");
		// Converting and saving before display keeps the stored value equal to the field text, so
		// hasUnsavedChanges does not treat a format difference as an edit.
		if (!DateUtils.isCurrentFormat(dob)) {
			// Convert the stored date of birth to the current format and save it
			dob = DateUtils.toCurrentFormat(dob);
			PreferenceUtils.putString(this, "userDob", dob);
		}
		dobEditText.setText(dob);
		// Fling notifications
		flingNotificationsCheckBox.setChecked(PreferenceUtils.getBoolean(this,
				"public_fling_notifications"));
		versionFooter.setText(getString(R.string.settings_version_first_row)
				+ "1.0.62"
				+ getString(R.string.settings_version_second_row));
	}

	/**
	 * With unsaved profile edits, back does not close the screen; the save callback finishes the
	 * activity on success. If no last location is known, nothing is sent and the screen stays
	 * open.
	 */
	@Override
	public void onBackPressed() {
		if (settingsVisible) {
			// Hitting back on preferences
			if (hasUnsavedChanges()) {
				settingsChanged = true;
				Location location = LocationService.getInstance().getLastLocation(this);
				if (location != null) {
					updateProfile(location);
				}
			} else {
				super.onBackPressed();
			}
		} else {
			// Hitting back from password change panel
			togglePasswordPanel();
		}
	}

	/**
	 * Latitude and longitude stay null when location is null. Both password arguments are null,
	 * and empty fields are replaced by stored values through the current*() helpers.
	 */
	private void updateProfile(Location location) {
		myProgressView.setVisibility(View.VISIBLE);
		Float userLatitude = null;
		Float userLongitude = null;
		if (location != null) {
			userLatitude = (float) location.getLatitude();
			userLongitude = (float) location.getLongitude();
		}
		ApiClient
				.updateUser(currentFirstName(), currentEmail(), null, null,
						DateUtils.toServerFormat(currentDob()),
						userLatitude, userLongitude, flingCount,
						new SettingsActivity$3(this, this, true));
	}

	/**
	 * Flags are seeded from the current text so the button starts in the right state. The watchers
	 * keep them updated after that. Each watcher gets the field's parent cast to FloatLabelLayout,
	 * so these fields must sit directly inside one.
	 */
	private void setupPasswordWatchers() {
		hasCurrentPassword = !currentPasswordEditText.getText().toString()
				.isEmpty();
		hasNewPassword = !newPasswordEditText.getText().toString().isEmpty();
		passwordsMatch = doPasswordsMatch();
		changePasswordButton.setEnabled(canSubmitPassword());

		currentPasswordEditText
				.addTextChangedListener(new SettingsActivity$4(this,
						(FloatLabelLayout) currentPasswordEditText.getParent()));
		newPasswordEditText.addTextChangedListener(new SettingsActivity$5(this,
				(FloatLabelLayout) newPasswordEditText.getParent()));
		repeateNewPasswordEditText
				.addTextChangedListener(new SettingsActivity$6(this,
						(FloatLabelLayout) repeateNewPasswordEditText
								.getParent()));
	}

	/**
	 * True only when both new-password fields are equal and the new one is non-empty, so two empty
	 * fields give false. It reads hasNewPassword, so that flag must be updated first.
	 */
	final boolean doPasswordsMatch() {
		return newPasswordEditText
				.getText()
				.toString()
				.equals(repeateNewPasswordEditText.getText().toString())
				& hasNewPassword;
	}

	/**
	 * The non-short-circuit & and | here and below evaluate every operand; for booleans the result
	 * is the same as && and ||.
	 */
	final boolean canSubmitPassword() {
		return hasCurrentPassword & hasNewPassword & passwordsMatch;
	}

	/**
	 * Compares field text with the stored preferences. The notification checkbox is left out
	 * because it is saved on each click. Clearing a field counts as a change, even though the save
	 * would send the stored value.
	 */
	private boolean hasUnsavedChanges() {
		return (flingCount != PreferenceUtils.getInt(this,
				"usersNumberOfFlings")
				| !firstNameEditText
				.getText()
				.toString()
				.equals(PreferenceUtils.getString(
						SettingsActivity.this, "userFirstName"))
				| !emailEditText.getText().toString()
				.equals(PreferenceUtils.getString(SettingsActivity.this,
						"userEmail")) | !dobEditText.getText().toString()
				.equals(PreferenceUtils.getString(SettingsActivity.this,
						"userDob")));
	}

	/**
	 * settingsVisible flips as soon as the slide starts, not when it ends. Before moving in, the
	 * panel is placed one screen width to the right.
	 */
	private void togglePasswordPanel() {
		if (settingsVisible) {
			layoutChangePassword.setX(slideDistance);
			com.nineoldandroids.view.ViewPropertyAnimator
					.animate(layoutChangePassword)
					.setDuration(500L)
					.xBy(-slideDistance)
					.setListener(new SettingsActivity$7(this)).start();
			settingsVisible = false;
			Analytics.trackChangePasswordScreen();
		} else {
			com.nineoldandroids.view.ViewPropertyAnimator.animate(layoutChangePassword).setDuration(500L)
					.xBy(slideDistance).setListener(new SettingsActivity$8(this)).start();
			settingsVisible = true;
			Analytics.trackSettingsScreen();
		}

	}

	/**
	 * Delivered by the event bus when the date picker sets a date. Only the field changes; the
	 * preferences are updated on save.
	 */
	@SuppressWarnings("unused")
	@Subscribe
	public void onDateSetEvent(DateSetEvent dateSetEvent) {
		dobEditText.setText(dateSetEvent.date);
	}

	/**
	 * Sends only the new and current passwords; all profile arguments are null.
	 */
	@OnClick(R.id.changePasswordButton)
	public void changePasswordButtonOnClick() {
		myProgressView.setVisibility(View.VISIBLE);
		ApiClient.updateUser(null, null,
				newPasswordEditText.getText().toString(), currentPasswordEditText
						.getText().toString(), null, null, null, null,
				new SettingsActivity$9(this, this, true));
	}

	@OnClick(R.id.actionBarBackButton)
	public void onActionBarBackClicked() {
		onBackPressed();
	}

	@OnClick(R.id.sendFeedbackButton)
	public void sendFeedbackOnClick() {
		Analytics.trackFeedback();
		Intent Email = new Intent(Intent.ACTION_SENDTO);
		// Subject and body are URI-encoded so device info containing spaces or symbols stays
		// inside the mailto query.
		Email.setData(Uri.parse("mailto:"
				+ Uri.encode(getString(R.string.settings_send_feedback_email)) + "?subject=" + Uri.encode("Feedback") +
				"&body=" + Uri.encode(DeviceInfo.getDeviceInfo(this))));
		startActivity(Intent.createChooser(Email, getString(R.string.intent_email_title)));
	}

	@OnClick(R.id.signOutButton)
	public void signOutOnClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_sign_out_msg));
		// Not cancelable, so the dialog closes only through Yes or No.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.dialog_yes),
				new SettingsActivity$10(this));

		builder.setNegativeButton(getString(R.string.dialog_no),
				new SettingsActivity$2(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	@OnClick(R.id.changePasswordTextView)
	public void onChangePasswordClick() {
		togglePasswordPanel();
	}

	@OnClick(R.id.dobEditText)
	public void dobEditTextOnClick() {
		DatePickerFragment
				.newInstance(dobEditText.getText().toString())
				.show(getSupportFragmentManager(), "settingsDatePicker");
	}

	/**
	 * An empty field falls back to the stored value, so a cleared field never sends or stores an
	 * empty name. The same holds for email and date of birth below.
	 */
	final String currentFirstName() {
		String newFirstName = firstNameEditText.getText().toString();
		return (newFirstName == null || newFirstName.isEmpty()) ? PreferenceUtils
				.getString(SettingsActivity.this, "userFirstName")
				: newFirstName;
	}

	final String currentEmail() {
		String newEmail = emailEditText.getText().toString();
		return (newEmail == null || newEmail.isEmpty()) ? PreferenceUtils
				.getString(SettingsActivity.this, "userEmail") : newEmail;
	}

	final String currentDob() {
		String newDob = dobEditText.getText().toString();
		return (newDob == null || newDob.isEmpty()) ? PreferenceUtils
				.getString(SettingsActivity.this, "userDob") : newDob;
	}

	final void flushSettings() {
		if (settingsChanged) {
			AnalyticsTracker.setSettingsChanged(true);
		} else {
			AnalyticsTracker.setSettingsChanged(false);
		}
		AnalyticsTracker.endSettingsSession();
	}

	@OnClick(R.id.flingNotificationsCheckBox)
	public void changeNotificationsSettings(View view) {
		settingsChanged = true;
		if (view instanceof CheckBox) {
			boolean checked = ((CheckBox) view).isChecked();
			PreferenceUtils.putBoolean(SettingsActivity.this, "public_fling_notifications",
					checked);
		}
	}
}
