package com.elrovex.fling.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.tumblr.remember.Remember;
import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.app.services.AppseeServiceManager;
import com.elrovex.fling.app.services.XMPPService;
import com.elrovex.fling.data.DatabaseHelper;
import com.elrovex.fling.features.misc.flindDownloader.FlingDownloader2;
import com.elrovex.fling.managers.ChatMessageManager;
import com.elrovex.fling.utils.NetworkUtils;
import com.elrovex.fling.utils.helpers.RememberHelper;

/**
 * The Application: holds the app context and the one DatabaseHelper, and binds the chat service
 * (XMPPService) for the screens. It extends the older versions' FlingApplication, so that their
 * initialisation runs too.
 */
public class FlingApp extends FlingApplication {

    private static FlingApp instance;
    private static DatabaseHelper dbHelper;

    private static XMPPService xmppService;
    private static boolean serviceBound = false;

    /**
     * A service that is bound for the first time is also started, since only a start makes it
     * connect. A service that was already running has its scheduled end cancelled. A host that
     * connects without the service's binder (Robolectric, unless a test hands it one) gets the
     * start only.
     */
    private static final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            xmppService = service instanceof XMPPService.XMPPServiceBinder
                    ? ((XMPPService.XMPPServiceBinder) service).getXMPPService() : null;

            if (xmppService == null || !xmppService.isStarted()) {
                instance.startService(new Intent(instance, XMPPService.class));
            } else {
                xmppService.cancelScheduledEndService();
            }
        }

        /**
         * Called only when the service goes away unexpectedly, not after unbindService.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            xmppService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Remember.init(this, RememberHelper.PREFS_NAME);
        NetworkUtils.getInstance().init((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        dbHelper = new DatabaseHelper(this);
        FlingDownloader2.init(this);
        // Must be in place before XMPPService creates its connection.
        ChatMessageManager.init();
        AppseeServiceManager.init();
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Binding completes asynchronously; a second call while bound does nothing.
     */
    public static void doBindService() {
        if (!serviceBound) {
            instance.bindService(new Intent(instance, XMPPService.class), serviceConnection, Context.BIND_AUTO_CREATE);

            if (xmppService != null && xmppService.isStarted()) {
                xmppService.cancelScheduledEndService();
            }

            serviceBound = true;
        }
    }

    /**
     * The service keeps running for a while after the last unbind, so that a quick return finds
     * it connected.
     */
    public static void doUnbindService() {
        if (serviceBound) {
            instance.unbindService(serviceConnection);

            if (xmppService != null && xmppService.isStarted()) {
                xmppService.scheduleEndService();
            }

            serviceBound = false;
        }
    }

    /**
     * Unbinds and stops the service at once (on log out).
     */
    public static void doUnbindAndEndService() {
        if (serviceBound) {
            instance.unbindService(serviceConnection);
            serviceBound = false;
        }
        instance.stopService(new Intent(instance, XMPPService.class));
        xmppService = null;
    }
}
