/*
 * Bound service that lazily builds one FlingSyncAdapter per process and returns that adapter's
 * binder to each client.
 */
package com.elrovex.fling.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elrovex.fling.FlingApplication;

/**
 * Service to handle Account sync. It instantiates the sync adapter once and returns its IBinder.
 */
public class SyncService extends Service {
    private static final Object lock = new Object();
    /**
     * Static, so one adapter is shared by every instance of this service in the process; it is
     * only assigned while holding lock.
     */
    private static FlingSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        // The lock stops two concurrent onCreate calls from each building an adapter.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new FlingSyncAdapter(FlingApplication.getAppContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android calls onCreate before onBind, so syncAdapter is already set here.
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
