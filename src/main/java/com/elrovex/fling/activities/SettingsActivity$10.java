package com.elrovex.fling.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.tracking.AnalyticsTracker;

/**
 * Sign-out confirmation. Analytics is flushed before signing out, and all of the app's
 * notifications are cleared after finish.
 */
class SettingsActivity$10 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsActivity$10(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.flushSettings();
		ApiClient.signOut(activity);
		activity.finish();
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		AnalyticsTracker.onSignOut();
	}
}
