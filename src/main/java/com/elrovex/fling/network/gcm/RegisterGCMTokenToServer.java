package com.elrovex.fling.network.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.tumblr.remember.Remember;
import com.elrovex.fling.R;
import com.elrovex.fling.managers.AuthManager;
import com.elrovex.fling.utils.FlingLogger;

import java.io.IOException;

import retrofit.RetrofitError;

/**
 * Registers the GCM token to the Fling backend
 */
public class RegisterGCMTokenToServer extends IntentService {
	
	/**
	 * Waits between attempts double from here. With five attempts the waits are 2s, 4s, 8s and
	 * 16s, with no wait after the last attempt.
	 */
	private static final long DEFAULT_BACKOFF_MS = 2000L;
	private static final int MAX_RETRIES = 5;
	
	public RegisterGCMTokenToServer() {
		super("RegisterGCMTokenToServer");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Only registers when no GCM id is stored yet
		String stored_id = Remember.getString("gcm_id", null);
		
		// What will be eventually saved to SharedPrefs
		String result;
		
		long currentBackoff = DEFAULT_BACKOFF_MS;
		
		// A stored id means registration already succeeded, so the service exits without
		// contacting GCM or the backend.
		if (stored_id == null) {
			for (int i = 0; i < MAX_RETRIES; i++) {
				try {
					InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
					
					// Gets the token for the GCM sender id
					String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
					
					AuthManager.registerAndroidDeviceSync(token);
					
					// Saves the token to SharedPrefs
					result = token;
					// The id is saved only after the backend accepts it. A failed run leaves
					// "gcm_id" null, so the next start tries again.
					Remember.putString("gcm_id", result);
					return;
				} catch (IOException | RetrofitError exception) {
					// If there is an error getting or registering the token, it
					// logs it and retries after a backoff
					FlingLogger.w("Failed to register. Error :" + exception.getMessage());
					
					// Skips the sleep after the final attempt so the service ends at once.
					if (i < MAX_RETRIES - 1) {
						try {
							// An interrupt cuts the wait short but does not stop the retry loop.
							Thread.sleep(currentBackoff);
						} catch (InterruptedException e) {
						}
						// increase backoff exponentially
						currentBackoff *= 2;
					}
				} catch (SecurityException se) {
					// A SecurityException is counted as an attempt, but the next try starts
					// immediately with no backoff and no doubling.
					se.printStackTrace();
				}
			}
		}
	}
}
