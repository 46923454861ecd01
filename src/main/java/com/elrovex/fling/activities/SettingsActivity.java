/*
 * Edits the user's stored profile settings (daily fling count, first name, email, date of birth
 * and the notification flag), and also hosts a change-password panel, a feedback email and
 * sign-out. Fields are filled from PreferenceUtils in onCreate and stay on screen only until back
 * is pressed. At that point hasUnsavedChanges compares them with the stored values and
 * updateProfile sends them through ApiClient; ProfileSaveCallback then writes them back to
 * preferences and finishes on success. The password panel slides over the settings layout via
 * togglePasswordPanel, and settingsVisible records which panel is showing, for back handling and
 * analytics. The static nested listeners keep a reference to the activity and read or write its
 * package-private fields directly.
 */
package com.elrovex.fling.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Bind;
import butterknife.OnClick;

import com.elrovex.fling.R;
import com.elrovex.fling.events.DateSetEvent;
import com.elrovex.fling.fragments.DatePickerFragment;
import com.elrovex.fling.location.LocationService;
import com.elrovex.fling.network.ApiCallback;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.tracking.AnalyticsTracker;
import com.elrovex.fling.utils.Analytics;
import com.elrovex.fling.utils.AnimatorEndListener;
import com.elrovex.fling.utils.DateUtils;
import com.elrovex.fling.utils.DeviceInfo;
import com.elrovex.fling.utils.ErrorMessages;
import com.elrovex.fling.utils.PreferenceUtils;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.views.FloatLabelLayout;
import com.elrovex.fling.views.FloatLabelTextWatcher;
import com.elrovex.fling.views.MyProgressView;

import de.halfbit.tinybus.Subscribe;

import retrofit.RetrofitError;
import retrofit.client.Response;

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
	 * Screen width, set in onCreate; the password panel is moved by exactly this amount, so it
	 * starts and ends fully past the right edge.
	 */
	private int slideDistance;
	/**
	 * True while the settings layout is the panel in front; togglePasswordPanel flips it when a
	 * slide starts, not when it ends.
	 */
	private boolean settingsVisible = true;
	/**
	 * Daily fling count as shown on screen; the seek bar holds this value minus 5.
	 */
	int flingCount;
	/**
	 * The three password flags cache field state so each watcher can recompute canSubmitPassword;
	 * setupPasswordWatchers seeds them from the fields' current text.
	 */
	boolean hasCurrentPassword = false;
	boolean hasNewPassword = false;
	boolean passwordsMatch = false;
	/**
	 * Set when a profile save is attempted, the notification box is clicked or a password change
	 * succeeds; flushSettings reports it to AnalyticsTracker.
	 */
	boolean settingsChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity_settings is the layout of the program's settings screen (features.settings).
		setContentView(R.layout.activity_older_settings);
		// The analytics session opened here is closed in flushSettings.
		AnalyticsTracker.startSettingsSession();
		ButterKnife.bind(this);

		slideDistance = ScreenUtils.getScreenWidth(this);
		populateFields();

		// Below API 19 (KitKat) the view with id view is removed from layout.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			View view = findViewById(R.id.view);
			view.setVisibility(View.GONE);
		}

		// Seek bar change listener
		numberOfFlingsSeekBar
				.setOnSeekBarChangeListener(new FlingCountSeekBarListener(this));

		// Set password edit text watchers
		setupPasswordWatchers();

		// Asks for a fresh location; onBackPressed later reads the last known one and sends the
		// profile only when it is not null.
		LocationService.getInstance().refreshLocation();
	}

	@Override
	protected void onDestroy() {
		flushSettings();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reports whichever panel is in front, so resuming while the password panel is open
		// tracks that screen rather than settings.
		if (settingsVisible) {
			Analytics.trackSettingsScreen();
		} else {
			Analytics.trackChangePasswordScreen();
		}
	}

	private void populateFields() {
		// Keeps the soft keyboard hidden when the screen opens.
		SettingsActivity.this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Action bar
		actionBarBackButton.setText(getString(R.string.settings_action_bar_title));
		// Number of flings per day
		flingCount = PreferenceUtils.getInt(this, "usersNumberOfFlings");
		// The seek bar works with an offset of 5: a stored count of 12 becomes progress 7, and
		// FlingCountSeekBarListener adds the 5 back.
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
		// Converting and saving the date here also makes the stored value equal the field text, so
		// hasUnsavedChanges does not see a change caused only by a format difference.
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

	@Override
	public void onBackPressed() {
		// Back acts on the panel in front: from settings it may save, from the password panel it
		// only slides back.
		if (settingsVisible) {
			// Hitting back on preferences
			if (hasUnsavedChanges()) {
				// The activity is not finished here; it closes when ProfileSaveCallback succeeds.
				settingsChanged = true;
				// With no last known location nothing is sent and the activity stays open.
				Location location = LocationService.getInstance().getLastLocation(this);
				if (location != null) {
					updateProfile(location);
				}
			} else {
				// With nothing to save, back closes the screen normally.
				super.onBackPressed();
			}
		} else {
			// Hitting back from password change panel
			togglePasswordPanel();
		}
	}

	private void updateProfile(Location location) {
		myProgressView.setVisibility(View.VISIBLE);
		// Boxed Float so null can be passed as the coordinates when no location is given.
		Float userLatitude = null;
		Float userLongitude = null;
		if (location != null) {
			userLatitude = (float) location.getLatitude();
			userLongitude = (float) location.getLongitude();
		}
		// Both password arguments are null, so only profile fields are updated; empty text fields
		// fall back to stored values through the current getters, and the date is converted to
		// server format.
		ApiClient
				.updateUser(currentFirstName(), currentEmail(), null, null,
						DateUtils.toServerFormat(currentDob()),
						userLatitude, userLongitude, flingCount,
						new ProfileSaveCallback(this, this, true));
	}

	private void setupPasswordWatchers() {
		// The flags are seeded before any watcher is attached, so the button is in the right state
		// before the first edit.
		hasCurrentPassword = !currentPasswordEditText.getText().toString()
				.isEmpty();
		hasNewPassword = !newPasswordEditText.getText().toString().isEmpty();
		passwordsMatch = doPasswordsMatch();
		changePasswordButton.setEnabled(canSubmitPassword());

		// The parent cast requires each password field to sit directly inside a FloatLabelLayout;
		// any other parent throws ClassCastException here.
		currentPasswordEditText
				.addTextChangedListener(new CurrentPasswordWatcher(this,
						(FloatLabelLayout) currentPasswordEditText.getParent()));
		newPasswordEditText.addTextChangedListener(new NewPasswordWatcher(this,
				(FloatLabelLayout) newPasswordEditText.getParent()));
		repeateNewPasswordEditText
				.addTextChangedListener(new RepeatPasswordWatcher(this,
						(FloatLabelLayout) repeateNewPasswordEditText
								.getParent()));
	}

	final boolean doPasswordsMatch() {
		// Non-short-circuit AND with hasNewPassword, so two empty fields do not count as a match:
		// "".equals("") is true, but true & false gives false.
		return newPasswordEditText
				.getText()
				.toString()
				.equals(repeateNewPasswordEditText.getText().toString())
				& hasNewPassword;
	}

	final boolean canSubmitPassword() {
		// The button is enabled only when the current password is present, the new one is present
		// and both new entries are equal.
		return hasCurrentPassword & hasNewPassword & passwordsMatch;
	}

	private boolean hasUnsavedChanges() {
		// Uses | so every comparison is evaluated, and any single difference makes it true; the
		// notification box is not compared because changeNotificationsSettings saves it at once.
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

	private void togglePasswordPanel() {
		if (settingsVisible) {
			// The panel is first placed one screen width to the right, off screen, and then slides
			// left by the same amount so it ends at x 0 over the settings layout.
			layoutChangePassword.setX(slideDistance);
			com.nineoldandroids.view.ViewPropertyAnimator
					.animate(layoutChangePassword)
					.setDuration(500L)
					.xBy(-slideDistance)
					.setListener(new ShowPasswordPanelListener(this)).start();
			// The flag flips at once, so a back press during the slide starts the reverse slide.
			settingsVisible = false;
			Analytics.trackChangePasswordScreen();
		} else {
			// Slides the panel right by one screen width, back off screen;
			// HidePasswordPanelListener shows the settings layout at start and hides the panel at
			// the end.
			com.nineoldandroids.view.ViewPropertyAnimator.animate(layoutChangePassword).setDuration(500L)
					.xBy(slideDistance).setListener(new HidePasswordPanelListener(this)).start();
			settingsVisible = true;
			Analytics.trackSettingsScreen();
		}

	}

	@SuppressWarnings("unused")
	@Subscribe
	public void onDateSetEvent(DateSetEvent dateSetEvent) {
		// The chosen date only replaces the field text; it reaches the server and preferences
		// through the back-press save.
		dobEditText.setText(dateSetEvent.date);
	}

	@OnClick(R.id.changePasswordButton)
	public void changePasswordButtonOnClick() {
		// The progress view stays visible until PasswordChangeCallback hides it on success or on
		// error.
		myProgressView.setVisibility(View.VISIBLE);
		// Only the new and current passwords are sent; every profile argument is null.
		ApiClient.updateUser(null, null,
				newPasswordEditText.getText().toString(), currentPasswordEditText
						.getText().toString(), null, null, null, null,
				new PasswordChangeCallback(this, this, true));
	}

	@OnClick(R.id.actionBarBackButton)
	public void onActionBarBackClicked() {
		onBackPressed();
	}

	@OnClick(R.id.sendFeedbackButton)
	public void sendFeedbackOnClick() {
		Analytics.trackFeedback();
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		// Builds a mailto URI from the address string resource, subject Feedback and a body of
		// device info, each part passed through Uri.encode so characters like & or spaces cannot
		// break the query.
		emailIntent.setData(Uri.parse("mailto:"
				+ Uri.encode(getString(R.string.settings_send_feedback_email)) + "?subject=" + Uri.encode("Feedback") +
				"&body=" + Uri.encode(DeviceInfo.getDeviceInfo(this))));
		startActivity(Intent.createChooser(emailIntent, getString(R.string.intent_email_title)));
	}

	@OnClick(R.id.signOutButton)
	public void signOutOnClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_sign_out_msg));
		// Not cancelable, so the dialog closes only through the yes or no button.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.dialog_yes),
				new SignOutConfirmListener(this));

		builder.setNegativeButton(getString(R.string.dialog_no),
				new SignOutCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	@OnClick(R.id.changePasswordTextView)
	public void onChangePasswordClick() {
		togglePasswordPanel();
	}

	@OnClick(R.id.dobEditText)
	public void dobEditTextOnClick() {
		// The picker receives the field's current text as its starting value.
		DatePickerFragment
				.newInstance(dobEditText.getText().toString())
				.show(getSupportFragmentManager(), "settingsDatePicker");
	}

	final String currentFirstName() {
		// An empty field falls back to the stored value, so clearing the name never sends or saves
		// an empty one.
		String newFirstName = firstNameEditText.getText().toString();
		return (newFirstName == null || newFirstName.isEmpty()) ? PreferenceUtils
				.getString(SettingsActivity.this, "userFirstName")
				: newFirstName;
	}

	final String currentEmail() {
		// Same stored-value fallback as currentFirstName.
		String newEmail = emailEditText.getText().toString();
		return (newEmail == null || newEmail.isEmpty()) ? PreferenceUtils
				.getString(SettingsActivity.this, "userEmail") : newEmail;
	}

	final String currentDob() {
		// Same stored-value fallback; updateProfile converts the result to server format.
		String newDob = dobEditText.getText().toString();
		return (newDob == null || newDob.isEmpty()) ? PreferenceUtils
				.getString(SettingsActivity.this, "userDob") : newDob;
	}

	final void flushSettings() {
		// Reports whether anything changed, then ends the session started in onCreate; called from
		// onDestroy and from sign-out confirmation.
		if (settingsChanged) {
			AnalyticsTracker.setSettingsChanged(true);
		} else {
			AnalyticsTracker.setSettingsChanged(false);
		}
		AnalyticsTracker.endSettingsSession();
	}

	@OnClick(R.id.flingNotificationsCheckBox)
	public void changeNotificationsSettings(View view) {
		// The flag is written to preferences straight away, with no server call and no need for
		// the back-press save.
		settingsChanged = true;
		if (view instanceof CheckBox) {
			boolean checked = ((CheckBox) view).isChecked();
			PreferenceUtils.putBoolean(SettingsActivity.this, "public_fling_notifications",
					checked);
		}
	}

	private static class FlingCountSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		final SettingsActivity activity;

		FlingCountSeekBarListener(final SettingsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(final SeekBar seekBar,
										final int progress, final boolean fromUser) {
			// Progress 0 gives 5 flings a day, progress 7 gives 12; the count is only saved by the
			// back-press path.
			activity.flingCount = progress + 5;
			activity.flingsNumberTextView.setText(String.valueOf(activity
					.flingCount));
		}

		@Override
		public void onStartTrackingTouch(final SeekBar seekBar) {
			// The first-name cursor is hidden while the thumb is dragged and shown again on
			// release.
			activity.firstNameEditText.setCursorVisible(false);
		}

		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			activity.firstNameEditText.setCursorVisible(true);
		}
	}

	private static class SignOutCancelListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;

		SignOutCancelListener(SettingsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only dismisses the dialog; nothing is saved or reset.
			dialog.dismiss();
		}
	}

	private static class ProfileSaveCallback extends ApiCallback {
		final SettingsActivity activity;

		ProfileSaveCallback(SettingsActivity activity, Context context, boolean callIndicator) {
			super(context, callIndicator);
			this.activity = activity;
		}

		@Override
		public void success(Object o, Response response) {
			// The response body is cast to Response before handing it on.
			onSaveSuccess((Response) o, response);
		}

		public void onSaveSuccess(Response updateProfileResponse, Response response) {
			// Preferences are written only after the server accepts the update, using the same
			// current getters as the request, then finish closes the screen.
			PreferenceUtils.putInt(activity, "usersNumberOfFlings", activity.flingCount);
			PreferenceUtils.putString(activity, "userFirstName", activity.currentFirstName());
			PreferenceUtils.putString(activity, "userEmail", activity.currentEmail());
			PreferenceUtils.putString(activity, "userDob", activity.currentDob());
			activity.finish();
		}

		@Override
		public String handleError(RetrofitError err) {
			// The progress view is hidden and the activity stays open, so back can be pressed
			// again to retry; the message comes from ErrorMessages.
			activity.myProgressView.setVisibility(View.INVISIBLE);
			return ErrorMessages.getMessage(activity, err);
		}
	}

	private static class CurrentPasswordWatcher extends FloatLabelTextWatcher {
		final SettingsActivity activity;

		CurrentPasswordWatcher(SettingsActivity activity, FloatLabelLayout floatLabelLayout) {
			super(floatLabelLayout);
			this.activity = activity;
		}

		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			// An empty current password disables the button no matter what the other fields hold.
			activity.hasCurrentPassword = !TextUtils.isEmpty(s);
			activity.changePasswordButton.setEnabled(activity.canSubmitPassword());
		}
	}

	private static class NewPasswordWatcher extends FloatLabelTextWatcher {
		final SettingsActivity activity;

		NewPasswordWatcher(SettingsActivity activity, FloatLabelLayout floatLabelLayout) {
			super(floatLabelLayout);
			this.activity = activity;
		}

		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			activity.hasNewPassword = !TextUtils.isEmpty(s);
			// A change to the new password also rechecks the match, since the repeat field may now
			// differ.
			activity.passwordsMatch = activity.doPasswordsMatch();
			activity.changePasswordButton.setEnabled(activity.canSubmitPassword());
		}
	}

	private static class RepeatPasswordWatcher extends FloatLabelTextWatcher {
		final SettingsActivity activity;

		RepeatPasswordWatcher(SettingsActivity activity, FloatLabelLayout floatLabelLayout) {
			super(floatLabelLayout);
			this.activity = activity;
		}

		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			// The repeat field only affects the match flag, not hasNewPassword.
			activity.passwordsMatch = activity.doPasswordsMatch();
			activity.changePasswordButton.setEnabled(activity.canSubmitPassword());
		}
	}

	/**
	 * Listener for the slide into the password panel. The panel is made visible here so it can be seen
	 * moving in, and settingsLayout is hidden separately in onAnimationEnd.
	 */
	private static class ShowPasswordPanelListener extends AnimatorEndListener {
		final SettingsActivity activity;

		ShowPasswordPanelListener(SettingsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
			activity.layoutChangePassword.setVisibility(View.VISIBLE);
			// The title fades out in 250 ms, half of the 500 ms slide; PasswordTitleListener then
			// swaps the text and fades it back in.
			com.nineoldandroids.view.ViewPropertyAnimator.animate(activity.actionBarBackButton).setDuration(250L).alpha(0.0F).setListener(new PasswordTitleListener(this)).start();
		}

		@Override
		public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
			// The settings layout is hidden only once the panel fully covers it.
			activity.settingsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs at the end of the title chain started in ShowPasswordPanelListener and sets the
	 * change-password title on the action bar button.
	 */
	private static class PasswordTitleListener extends AnimatorEndListener {
		final ShowPasswordPanelListener owner;

		PasswordTitleListener(ShowPasswordPanelListener owner) {
			this.owner = owner;
		}

		@Override
		public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
			owner.activity.actionBarBackButton.setText(owner.activity.getString(R.string.change_password_action_bar_title));
			// The button's animator keeps its last listener, this one: without clearing it, the fade-in
			// would end here again, and again.
			com.nineoldandroids.view.ViewPropertyAnimator.animate(owner.activity.actionBarBackButton).setDuration(250L).alpha(1.0F).setListener(null).start();
		}
	}

	private static class HidePasswordPanelListener extends AnimatorEndListener {
		final SettingsActivity activity;

		HidePasswordPanelListener(SettingsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
			// Settings are shown at the start so they are visible behind the panel as it slides
			// away, and the title fade-out starts at the same time.
			activity.settingsLayout.setVisibility(View.VISIBLE);
			com.nineoldandroids.view.ViewPropertyAnimator.animate(activity.actionBarBackButton).setDuration(250L).alpha(0.0F).setListener(new SettingsTitleListener(this)).start();
		}

		@Override
		public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
			activity.layoutChangePassword.setVisibility(View.GONE);
			// The keyboard is hidden once the panel is gone, using the current-password field as
			// the anchor.
			ScreenUtils.hideKeyboard(activity.currentPasswordEditText, activity);
		}
	}

	private static class SettingsTitleListener extends AnimatorEndListener {
		final HidePasswordPanelListener owner;

		SettingsTitleListener(HidePasswordPanelListener owner) {
			this.owner = owner;
		}

		@Override
		public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
			owner.activity.actionBarBackButton.setText(owner.activity.getString(R.string.settings_action_bar_title));
			// The button's animator keeps its last listener, this one: without clearing it, the fade-in
			// would end here again, and again.
			com.nineoldandroids.view.ViewPropertyAnimator.animate(owner.activity.actionBarBackButton).setDuration(250L).alpha(1.0F).setListener(null).start();
		}
	}

	private static class PasswordChangeCallback extends ApiCallback {
		final SettingsActivity activity;

		PasswordChangeCallback(SettingsActivity activity, Context context, boolean callIndicator) {
			super(context, callIndicator);
			this.activity = activity;
		}

		@Override
		public void success(Object o, Response response) {
			onPasswordChangeSuccess((Response) o, response);
		}

		public void onPasswordChangeSuccess(Response response, Response res) {
			// The panel stays open after success; only the fields are cleared.
			activity.myProgressView.setVisibility(View.INVISIBLE);
			Toast.makeText(
					activity,
					activity.getResources().getString(R.string.settings_pass_changed),
					Toast.LENGTH_LONG).show();
			// Clearing the fields fires the watchers, which reset hasCurrentPassword and
			// hasNewPassword and so disable the button again.
			activity.currentPasswordEditText.setText("");
			activity.newPasswordEditText.setText("");
			activity.repeateNewPasswordEditText.setText("");
			Analytics.trackPasswordChanged();
			activity.settingsChanged = true;
		}

		@Override
		public String handleError(RetrofitError error) {
			activity.myProgressView.setVisibility(View.INVISIBLE);
			return ErrorMessages.getMessage(activity, error);
		}
	}

	private static class SignOutConfirmListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;

		SignOutConfirmListener(SettingsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Analytics are flushed and sign-out requested before finish; notifications are
			// cancelled and sign-out tracked afterwards.
			activity.flushSettings();
			ApiClient.signOut(activity);
			activity.finish();
			((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			AnalyticsTracker.onSignOut();
		}
	}
}
