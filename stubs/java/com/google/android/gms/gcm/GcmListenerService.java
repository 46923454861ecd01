/*
 * Stand-in for Play Services GcmListenerService (com.google.android.gms.gcm), which is not served.
 * A push is delivered the way the host would deliver one: by starting the service with the
 * push's data as the intent extras. Each start hands those extras to
 * onMessageReceived(from, data) on a worker thread, with the "from" extra taken out of the
 * Bundle as the sender; the service stops when the last delivery is done.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {

    private ExecutorService executor;

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Bundle data = intent != null && intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        final String from = data.getString("from");
        data.remove("from");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(from, data);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
