/*
 * Application object that sets up shared services when the process starts and owns the app-wide
 * chat service binding. onCreate stores the application context and event bus in static fields,
 * which the static getters hand out. It registers itself on the bus so a KillChatServiceEvent can
 * stop the chat service, then starts networking, location and crash reporting and sizes Glide's
 * disk cache. bindChatService, unbindChatService and stopChatService work with the
 * serviceConnection callbacks, which fill or clear the static chatService. The nested
 * ConnectionChangeReceiver compares each network broadcast with the static connected flag to
 * decide whether to reconnect chat.
 */
package com.elrovex.fling;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.crashlytics.android.Crashlytics;
import com.orm.SugarApp;
import com.elrovex.fling.chat.ChatConnection;
import com.elrovex.fling.chat.ChatService2;
import com.elrovex.fling.chat.ChatServiceBinder;
import com.elrovex.fling.events.KillChatServiceEvent;
import com.elrovex.fling.location.LocationService;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.utils.ApiLevel;
import com.elrovex.fling.utils.AppInitializer;
import com.elrovex.fling.utils.LogUtils;
import com.elrovex.fling.utils.PreferenceUtils;
import com.elrovex.fling.utils.StartupTask;

import de.halfbit.tinybus.Bus;
import de.halfbit.tinybus.Subscribe;
import de.halfbit.tinybus.TinyBus;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.android.AndroidSmackInitializer;

public class FlingApplication extends SugarApp {

    public static boolean started = false;
    /**
     * Last network state seen. It is set in onCreate and after every broadcast in
     * ConnectionChangeReceiver, which compares each fresh reading against it.
     */
    public static boolean connected;
    public static ConnectivityManager connectivityManager;
    /**
     * Filled by onServiceConnected and cleared by onServiceDisconnected or stopChatService, so it
     * is null until a bind has completed.
     */
    public static ChatService2 chatService;
    private static Context appContext;
    private static XMPPConnection xmppConnection;

    /**
     * At most one of these runs at a time, because the receiver checks isAlive before creating
     * another.
     */
    static Thread disconnectThread;

    private static Bus bus;
    /**
     * Guards against binding twice or unbinding a connection that is not bound.
     */
    private boolean serviceBound = false;


    /**
     * A missing preference reads back as the empty default, so an app that never stored a
     * registration id reports false.
     */
    public synchronized static boolean isRegistered() {
        final String registrationId = PreferenceUtils.getString(FlingApplication.getAppContext(), "registration_id", "");
        if (registrationId.isEmpty()) {
            return false;
        }
        return true;
    }

    public synchronized static Context getAppContext() {
        return appContext;
    }

    public synchronized static Bus getBus() {
        return bus;
    }

    /**
     * Reads the connection from the bound chat service rather than from the xmppConnection field,
     * and returns null while no service is bound.
     */
    public synchronized static AbstractXMPPConnection getXmppConnection() {
        if (chatService != null) {
            return chatService.getConnection();
        }
        return null;
    }

    public synchronized static void setXmppConnection(final XMPPConnection connection) {
        FlingApplication.xmppConnection = connection;
    }

    public static boolean isConnected() {
        return connected;
    }


    /**
     * A network that is still connecting counts as available. A null context or no active network
     * gives false, and the ConnectivityManager it looks up is kept in the static field.
     */
    public static boolean isNetworkAvailable(final Context context) {
        if (context != null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) ? true : false;
        } else {
            return false;
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first because the static getters read it, and so does code that relies on them,
        // such as isRegistered.
        appContext = getApplicationContext();

        bus = TinyBus.from(this);
        // Registering lets onKillChatServiceEvent receive posted KillChatServiceEvent objects.
        bus.register(this);

        Crashlytics.start(this);
        new AndroidSmackInitializer().initialize();
        ApiClient.init(getApplicationContext());
        AppInitializer.init(this);
        LocationService.start();
        // Seeds the flag that ConnectionChangeReceiver compares against, so the first broadcast is
        // classed against a real reading.
        connected = FlingApplication.isNetworkAvailable(this);
        new StartupTask().execute();


        // 100 * 1024 * 1024 = 104,857,600 bytes of on-disk photo cache; ARGB_8888 decoding below
        // uses four bytes per pixel.
        int cacheSize = 100 * 1024 * 1024; // 100MiB
        GlideBuilder builder = new GlideBuilder(appContext);
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        builder.setDiskCache(DiskLruCacheWrapper.get(Glide.getPhotoCacheDir(appContext), cacheSize));

        Glide.setup(builder);


    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        // If the service reports it is not started, startService is called so that it keeps
        // running after every client unbinds. A service that is already started but has a dropped
        // connection is reconnected instead.
        public void onServiceConnected(ComponentName name, IBinder service) {
            chatService = ((ChatServiceBinder) service).getService();

            if (!chatService.isStarted()) {
                final Intent intent = new Intent(FlingApplication.getAppContext(), ChatService2.class);
                startService(intent);
            } else if (chatService.getConnection() != null && !chatService.getConnection().isConnected()) {
                ChatConnection.connect();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            chatService = null;
        }
    };

    /**
     * bindService returns before onServiceConnected runs, so the cancel below reaches only a
     * service set by an earlier binding. It cancels an end that unbindChatService scheduled.
     */
    public void bindChatService() {
        if (!serviceBound) {

            bindService(new Intent(this, ChatService2.class), serviceConnection, Context.BIND_AUTO_CREATE);

            if (chatService != null && chatService.isStarted())
                chatService.cancelEndService();

            serviceBound = true;
        }
    }

    /**
     * Unbinds but leaves the service running, asking it to schedule its own end rather than stop
     * now.
     */
    public void unbindChatService() {
        if (serviceBound) {
            unbindService(serviceConnection);

            if (chatService != null && chatService.isStarted())
                chatService.scheduleEndService();

            serviceBound = false;
        }
    }

    /**
     * Unlike unbindChatService, this also calls stopSelf and drops the static reference at once
     * instead of waiting for onServiceDisconnected. It does nothing when not bound.
     */
    public void stopChatService() {
        if (serviceBound) {
            unbindService(serviceConnection);

            if (chatService != null && chatService.isStarted()) {
                chatService.scheduleEndService();
                chatService.stopSelf();
            }

            chatService = null;
            serviceBound = false;
        }
    }

    @Subscribe
    public void onKillChatServiceEvent(KillChatServiceEvent event) {
        stopChatService();
    }

    /**
     * Static nested class, so it reaches the outer class only through static fields such as
     * connected and disconnectThread.
     */
    public static class ConnectionChangeReceiver extends BroadcastReceiver {
        private String tag = "ConnectionChangeReceiver";

        @Override
        public void onReceive(final Context context, Intent intent) {
            final boolean isConnected = FlingApplication.isNetworkAvailable(context);

            // Example: offline before (connected false) and online now gives
            // connectionEstablished. Online at both readings gives connectionChanged, as when a
            // broadcast arrives while the network stays up.
            final boolean connectionLost = !isConnected && connected;
            final boolean connectionEstablished = isConnected && !connected;
            final boolean connectionChanged = isConnected && connected;


            if (connectionChanged) {
                LogUtils.log("connection changed not lost");
                // Starts a worker only if the chat service is running, the user is logged in and
                // no earlier worker is still alive.
                if (ApiLevel.isServiceRunning(ChatService2.class, context) && ApiClient.isLoggedIn() && (disconnectThread == null || !disconnectThread.isAlive())) {
                    disconnectThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                LogUtils.log("Try: service running: " + ApiLevel.isServiceRunning(ChatService2.class, context) + " isLogedIn: " + ApiClient.isLoggedIn());
                                // Drops and reopens the XMPP link when the raw connection says it
                                // is connected but ChatConnection does not. Any exception is
                                // logged, and the worker still goes on to sleep.
                                if (getXmppConnection().isConnected() && !ChatConnection.isConnected()) {
                                    getXmppConnection().disconnect();
                                    ChatConnection.connect();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.log("Catch: service running: " + ApiLevel.isServiceRunning(ChatService2.class, context) + " isLogedIn: " + ApiClient.isLoggedIn());
                                LogUtils.logException(e);
                            }
                            try {
                                // Keeps the thread alive for about three seconds after its work,
                                // so broadcasts in that window see isAlive true and start no
                                // second worker.
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    };
                    disconnectThread.setName("Disconnect thread");
                    // Daemon, so this worker does not keep the process alive.
                    disconnectThread.setDaemon(true);
                    disconnectThread.start();
                }

            } else if (connectionEstablished) {
                LogUtils.log("connection established");
                connected = isConnected;
                // Only a logged-in user is reconnected when the network comes back.
                if (ApiClient.isLoggedIn()) {
                    ChatConnection.connect();
                }

            } else if (connectionLost) {
                LogUtils.log("connection lost");

            } else if (!isConnected && !connected) {
                LogUtils.log("connection changed not established yet");
            }
            // Runs in every case, so the next broadcast is compared against this reading.
            connected = isConnected;
        }
    }

}
