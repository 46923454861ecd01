/*
 * Bound service that builds an AccountAuthenticator when it is created and hands that
 * authenticator's binder to clients that bind.
 */
package com.elrovex.fling.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;


public class GenericAccountService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new AccountAuthenticator(this,this);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run, which Android does before onBind.
        return authenticator.getIBinder();
    }
}
