/*
 * Keeps one process-wide cached connectivity flag and turns changes in it into EventBus events.
 * init stores the ConnectivityManager and seeds the flag from a live check. Until init runs,
 * isConnectedToInternetNow returns false. On each broadcast, ConnectionChangeReceiver compares the
 * cached flag with a live check and acts only when they differ: it updates the flag and then posts
 * InternetConnectionLost or InternetConnectionEstablished.
 */
package com.elrovex.fling.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elrovex.fling.app.events.InternetConnectionEstablished;
import com.elrovex.fling.app.events.InternetConnectionLost;

import de.greenrobot.event.EventBus;

public final class NetworkUtils {

    private static NetworkUtils instance;

    private boolean isConnectedToInternet;
    private ConnectivityManager mConnectivityManager;

    public static class ConnectionChangeReceiver extends BroadcastReceiver {

        private String TAG = "ConnectionChangeReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast that leaves the state unchanged matches neither branch, so repeated
            // broadcasts do not post duplicate events.
            if (NetworkUtils.getInstance().isConnectedToInternet() && !NetworkUtils.getInstance().isConnectedToInternetNow()) {
                NetworkUtils.getInstance().setIsConnectedToInternet(false);
                EventBus.getDefault().post(new InternetConnectionLost());
            } else if (!NetworkUtils.getInstance().isConnectedToInternet() && NetworkUtils.getInstance().isConnectedToInternetNow()) {
                NetworkUtils.getInstance().setIsConnectedToInternet(true);
                EventBus.getDefault().post(new InternetConnectionEstablished());
            }
        }

    }

    private NetworkUtils() {

    }

    public static NetworkUtils getInstance() {
        if (instance == null) {
            instance = new NetworkUtils();
        }
        return instance;
    }

    public void init(ConnectivityManager connectivityManager) {
        mConnectivityManager = connectivityManager;
        isConnectedToInternet = isConnectedToInternetNow();
    }

    public boolean isConnectedToInternetNow() {

        if (mConnectivityManager != null) {

            NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as connected, and having no active network
            // counts as disconnected.
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }

        return false;
    }

    public boolean isConnectedToInternet() {
        return isConnectedToInternet;
    }

    public void setIsConnectedToInternet(boolean isConnectedToInternet) {
        this.isConnectedToInternet = isConnectedToInternet;
    }
}
