/*
 * On a token refresh, unregisters the stored GCM id from the backend, clears it, then starts
 * RegisterGCMTokenToServer to register a fresh token.
 */
package com.elrovex.fling.network.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.tumblr.remember.Remember;
import com.elrovex.fling.managers.AuthManager;

public class FlingInstanceIDListenerService extends InstanceIDListenerService {
	
	@Override
	public void onTokenRefresh() {
		AuthManager.unregisterAndroidDevice(Remember.getString("gcm_id", null));
		// Removal must happen before the service starts, because that service skips registration
		// while an id is stored.
		Remember.remove("gcm_id");
		Intent intent = new Intent(this, RegisterGCMTokenToServer.class);
		startService(intent);
	}
	
}
