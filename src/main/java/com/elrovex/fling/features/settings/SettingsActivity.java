/*
 * Hosts the settings screens and collects the edits made there. onCreate keeps the current user as
 * a baseline and adds SettingsFragment on a fresh start. Fragments get the shared userData through
 * getCurrentUserModelForUpdate, which also records that a change happened. On back, if a change
 * was recorded, userData goes to the cached user, and each non-null field in it is counted and
 * reported against the baseline.
 */
package com.elrovex.fling.features.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.elrovex.fling.R;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.features.shared.BaseActivity;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.utils.Counter;
import com.elrovex.fling.utils.Mixpanel;

public class SettingsActivity extends BaseActivity {

	private DBRegistrationData user;
	private boolean flingSettingChanged = false;
	/**
	 * Holds only the fields edited during this session. A null field means unchanged, and that is
	 * how onBackPressed decides what to report.
	 */
	private final DBRegistrationData userData;

	public SettingsActivity() {
		this.userData = new DBRegistrationData();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		ButterKnife.bind(this);

		this.user = UserManager.getCurrentUser();

		Mixpanel.startTimer(this, "Settings Viewed");

		// Adding the fragment only on a fresh start avoids a second copy after recreation, because
		// the fragment manager restores the existing one.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			SettingsFragment settingsFrag = new SettingsFragment();
			fragmentTransaction.add(getFragmentContainer(), settingsFrag);
			fragmentTransaction.commit();
		}

		this.flingSettingChanged = false;
	}

	protected void onResume() {
		super.onResume();
	}

	public void onBackPressed() {
		Mixpanel.settingsViewed(this, this.flingSettingChanged);
		if (this.flingSettingChanged) {
			UserManager.updateCurrentUserCached(this.userData);
			Counter counter = Counter.getInstance();
			// For example, if only the name was edited, firstName is set and the other three
			// fields are null. Then only the name counter and name event fire.
			if (userData.getNumberOfFlings() != null) {
				counter.setFlingReachChanged();
				Mixpanel.flingReachChanged(this, this.user.getNumberOfFlings(), this.userData.getNumberOfFlings());
			}
			if (userData.getFirstName() != null) {
				counter.setNameChanged();
				Mixpanel.nameChanged(this, this.user.getFirstName(), this.userData.getFirstName());
			}
			if (userData.getEmail() != null) {
				counter.setEmailChanged();
				Mixpanel.emailChanged(this, this.user.getEmail(), this.userData.getEmail());
			}
			if (userData.getDob() != null) {
				counter.setBirthdayChanged();
				Mixpanel.birthdayChanged(this, this.user.getDob(), this.userData.getDob());
			}
		}
		super.onBackPressed();
	}

	public DBRegistrationData getCurrentUserModelForUpdate() {
		this.flingSettingChanged = true;
		return this.userData;
	}

	public int getFragmentContainer() {
		return R.id.settings_fragment_container;
	}
}
