package com.elrovex.fling.activities;

import android.content.Context;
import android.view.View;

import com.elrovex.fling.network.ApiCallback;
import com.elrovex.fling.utils.ErrorMessages;
import com.elrovex.fling.utils.PreferenceUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for the profile save started on back. Preferences are written only after the server
 * accepts the update, and then the screen closes.
 */
class SettingsActivity$3 extends ApiCallback {
	final SettingsActivity activity;

	SettingsActivity$3(SettingsActivity activity, Context context, boolean callIndicator) {
		super(context, callIndicator);
		this.activity = activity;
	}

	@Override
	public void success(Object o, Response response) {
		onSaveSuccess((Response) o, response);
	}

	public void onSaveSuccess(Response updateProfileResponse, Response response) {
		PreferenceUtils.putInt(activity, "usersNumberOfFlings", activity.flingCount);
		// Stores the same fallback values that were sent, so an empty field keeps the old stored
		// value.
		PreferenceUtils.putString(activity, "userFirstName", activity.currentFirstName());
		PreferenceUtils.putString(activity, "userEmail", activity.currentEmail());
		PreferenceUtils.putString(activity, "userDob", activity.currentDob());
		activity.finish();
	}

	@Override
	public String handleError(RetrofitError err) {
		// On failure the progress view is hidden and the screen stays open with the edits intact.
		activity.myProgressView.setVisibility(View.INVISIBLE);
		return ErrorMessages.getMessage(activity, err);
	}
}
