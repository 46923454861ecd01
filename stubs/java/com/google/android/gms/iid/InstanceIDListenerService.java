/*
 * Stand-in for Play Services InstanceIDListenerService (com.google.android.gms.iid), which is
 * not served.
 * Where Play Services would tell the app that its tokens must be refreshed, the host starts this
 * service: each start calls onTokenRefresh() on the main thread, then the service stops.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
