/*
 * Marks the app account as syncable and auto-syncing for its authority, registers a periodic sync,
 * and asks for one immediate sync.
 */
package com.elrovex.fling.utils;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

/**
 * Schedules the sync adapter (FlingSyncAdapter) of the app's account.
 */
public class SyncManager {

    public static final String AUTHORITY = "com.elrovex.fling.sync";
    public static final String ACCOUNT_TYPE = "com.elrovex.fling";
    public static final String ACCOUNT_NAME = "flingaccount";

    /**
     * Syncs every given number of hours, and once now.
     */
    public static void requestSync(long hours) {
        Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
        ContentResolver.setIsSyncable(account, AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
        // addPeriodicSync takes seconds, so 6 hours gives 21600. A second call with the same
        // account, authority and empty extras replaces the period instead of adding another sync.
        ContentResolver.addPeriodicSync(account, AUTHORITY, Bundle.EMPTY, hours * 60 * 60);

        Bundle extras = new Bundle();
        // MANUAL and EXPEDITED make the one-off sync run now, regardless of the auto-sync setting
        // and any backoff.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, AUTHORITY, extras);
    }
}
