package com.elrovex.fling.activities;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elrovex.fling.R;
import com.elrovex.fling.network.ApiCallback;
import com.elrovex.fling.utils.Analytics;
import com.elrovex.fling.utils.ErrorMessages;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for the password change. On success the panel stays open, the three fields are cleared
 * and a confirmation toast is shown.
 */
class SettingsActivity$9 extends ApiCallback {
	final SettingsActivity activity;

	SettingsActivity$9(SettingsActivity activity, Context context, boolean callIndicator) {
		super(context, callIndicator);
		this.activity = activity;
	}

	@Override
	public void success(Object o, Response response) {
		onPasswordChangeSuccess((Response) o, response);
	}

	public void onPasswordChangeSuccess(Response response, Response res) {
		activity.myProgressView.setVisibility(View.INVISIBLE);
		Toast.makeText(
				activity,
				activity.getResources().getString(R.string.settings_pass_changed),
				Toast.LENGTH_LONG).show();
		// Setting the text fires the watchers, which reset the flags and disable the
		// change-password button until new input arrives.
		activity.currentPasswordEditText.setText("");
		activity.newPasswordEditText.setText("");
		activity.repeateNewPasswordEditText.setText("");
		Analytics.trackPasswordChanged();
		// Marks the session as changed for the analytics flush, although no profile field changed.
		activity.settingsChanged = true;
	}

	@Override
	public String handleError(RetrofitError error) {
		// On failure the typed passwords are kept so they can be corrected and sent again.
		activity.myProgressView.setVisibility(View.INVISIBLE);
		return ErrorMessages.getMessage(activity, error);
	}
}
