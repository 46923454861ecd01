package com.elrovex.fling.chat;

import android.os.Handler;
import android.os.Looper;

import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.events.ChatConnectedEvent;
import com.elrovex.fling.events.ChatDisconnectedEvent;
import com.elrovex.fling.network.ApiClient;

import org.jivesoftware.smack.AbstractXMPPConnection;

/**
 * Connects and logs in the chat service's connection with the user's credentials, off the calling
 * thread, and tries again a while after the connection was lost while the device is online.
 * Screens follow it through ChatDisconnectedEvent and ChatConnectedEvent.
 */
public class ChatConnection {

    /**
     * Wait before connecting again after a loss: 10 seconds.
     */
    private static final long RETRY_DELAY = 10 * 1000;

    private static String username;
    private static String password;

    private static volatile boolean connected = false;
    private static volatile boolean connecting = false;

    private static final Handler retryHandler = new Handler(Looper.getMainLooper());
    private static final Runnable retry = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    public static void setCredentials(String username, String password) {
        ChatConnection.username = username;
        ChatConnection.password = password;
    }

    /**
     * True once logged in, until the connection is lost.
     */
    public static boolean isConnected() {
        return connected;
    }

    public static boolean isConnecting() {
        return connecting;
    }

    /**
     * Connects and logs in on a thread of its own; does nothing while a connection attempt runs or
     * no chat service is bound. A failure counts as a lost connection.
     */
    public static synchronized void connect() {
        final AbstractXMPPConnection connection = FlingApplication.getXmppConnection();
        if (connecting || connection == null) {
            return;
        }
        retryHandler.removeCallbacks(retry);
        connecting = true;
        connected = false;
        FlingApplication.getBus().post(new ChatDisconnectedEvent());

        Thread thread = new Thread("Chat connect") {
            @Override
            public void run() {
                try {
                    if (!connection.isConnected()) {
                        connection.connect();
                    }
                    if (!connection.isAuthenticated()) {
                        connection.login(username, password);
                    }
                    connected = true;
                    connecting = false;
                    FlingApplication.getBus().post(new ChatConnectedEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                    connecting = false;
                    onConnectionLost();
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The connection dropped or could not be made: connects again after RETRY_DELAY while the
     * device is online and the user logged in.
     */
    public static void onConnectionLost() {
        connected = false;
        FlingApplication.getBus().post(new ChatDisconnectedEvent());
        if (FlingApplication.isNetworkAvailable(FlingApplication.getAppContext()) && ApiClient.isLoggedIn()) {
            retryHandler.removeCallbacks(retry);
            retryHandler.postDelayed(retry, RETRY_DELAY);
        }
    }

    /**
     * The service closed the connection on purpose: no reconnection.
     */
    static void onDisconnected() {
        retryHandler.removeCallbacks(retry);
        connected = false;
        connecting = false;
    }
}
