/*
 * Keeps one XMPP connection for the logged-in user as a started and bound Android service.
 * Connecting, disconnecting and the delayed self-stop run as command messages on a private
 * HandlerThread, queued through sendMessageToHandler, so network work stays off the main thread.
 * onStartCommand registers on the EventBus and requests a connect, internet-established and
 * internet-lost events reconnect or drop the connection, and onDestroy queues a disconnect before
 * quitting the looper. Incoming chat messages go to ChatMessageManager, while notification stanzas
 * and connection state changes become EventBus events. Bound clients read the connection and
 * schedule or cancel the stop through the binder.
 */
package com.elrovex.fling.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.tumblr.remember.Remember;
import com.elrovex.fling.app.events.InternetConnectionEstablished;
import com.elrovex.fling.app.events.InternetConnectionLost;
import com.elrovex.fling.app.events.NewXmppNotificationArrived;
import com.elrovex.fling.app.events.XMPPConnected;
import com.elrovex.fling.app.events.XMPPReconnectionStarted;
import com.elrovex.fling.features.chat.BlockProvider;
import com.elrovex.fling.features.chat.modifications.XMPPTCPConnection;
import com.elrovex.fling.managers.ChatMessageManager;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.FlingLogger;
import com.elrovex.fling.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.io.StringReader;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.parsing.ParsingExceptionCallback;
import org.jivesoftware.smack.parsing.UnparsablePacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMPPService extends Service {
    // to be used in log detecting this class.
    private static final String TAG = "XMPPService";

    /**
     * Command codes carried in Message.arg1 and dispatched by ServiceHandler.handleMessage; any
     * other code is ignored.
     */
    private static final int MESSAGE_CONNECT = 0;
    private static final int MESSAGE_DISCONNECT = 1;
    private static final int MESSAGE_SCHEDULE_END_SERVICE = 2;
    private static final int MESSAGE_CANCEL_END_SERVICE = 3;

    /**
     * Delay before the scheduled stopSelf: 10 * 60 * 1000 = 600000 ms, as passed to postDelayed.
     */
    private static final int END_TIME = 10 * 60 * 1000; //10 minutes

    /**
     * Default interval handed to Smack's PingManager, which counts it in seconds.
     */
    private static final int PING_INTERVAL = 50;

    /**
     * Looper of the HandlerThread made in onCreate; quit from onDestroy.
     */
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    /**
     * Set by onStartCommand and cleared in onDestroy, so it is false for a service that has only
     * been bound.
     */
    private boolean mIsStarted;

    /**
     * Null before the first connect, after a failed connect, after disconnect and after
     * InternetConnectionLost; the InternetConnectionEstablished handler relies on this null to
     * decide whether to connect.
     */
    private XMPPTCPConnection xmppConnection;

    /**
     * Runs on the handler thread. Builds a new connection from the current user's jid and stored
     * access token, wires all listeners, then connects and logs in; any exception tears the
     * connection down so the field is null again.
     */
    private void initAndConnectToXMPPServer() {
        if (FlingApi.isLoggedIn()) {
            String jid = UserManager.getCurrentUser().getJid();
            // The jid is split at '@': for name@host the username is name, and host serves as both
            // the service name and the host.
            String usernameAndDomain = jid.split("@")[0];
            // The stored access token serves as the XMPP password; it is null if none is stored.
            String password = Remember.getString("access_token", null);
            String serviceName = jid.split("@")[1];


            // try connecting...
            try {
                // These Smack defaults are static and apply to connections built afterwards, so
                // they are set before the connection is created: a 10 * 1000 = 10000 ms reply
                // timeout, with roster support disabled.
                SmackConfiguration.setDefaultPacketReplyTimeout(10 * 1000);
                SmackConfiguration.addDisabledSmackClass(Roster.class);

                PingManager.setDefaultPingInterval(PING_INTERVAL);

                // New connections reconnect automatically after an error, with a randomly
                // increasing delay between attempts.
                ReconnectionManager.setEnabledPerDefault(true);
                ReconnectionManager.setDefaultReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.RANDOM_INCREASING_DELAY);

                // Registers the block and unblock extension elements under one namespace so
                // BlockProvider parses them in incoming stanzas.
                ProviderManager.addExtensionProvider("block", "http://superfling.com/protocol/xmpp-blocking", new BlockProvider("block"));
                ProviderManager.addExtensionProvider("unblock", "http://superfling.com/protocol/xmpp-blocking", new BlockProvider("unblock"));

                // TLS is required, presence is sent on login, and the host is the jid domain
                // itself.
                xmppConnection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setSendPresence(true).setUsernameAndPassword(usernameAndDomain, password)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                        .setServiceName(serviceName).setResource("Android").setDebuggerEnabled(false).setHost(serviceName).build());

                // Stream management is on but sessions are not resumed, so each reconnect starts a
                // fresh stream.
                xmppConnection.setUseStreamManagement(true);
                xmppConnection.setUseStreamManagementResumption(false);

                // Smack invokes this listener asynchronously, not on the handler thread; the cast
                // to Message holds because the filter passes only normal and chat messages.
                xmppConnection.addAsyncStanzaListener(new StanzaListener() {
                    @Override
                    public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
                        ChatMessageManager.onReceivedChatMessage((Message) packet);
                    }
                }, MessageTypeFilter.NORMAL_OR_CHAT);

                // Stanzas Smack fails to parse are re-read here with a pull parser; each message
                // start tag whose type attribute is notification posts one
                // NewXmppNotificationArrived.
                xmppConnection.setParsingExceptionCallback(new ParsingExceptionCallback() {
                    @Override
                    public void handleUnparsablePacket(UnparsablePacket stanzaData) throws Exception {

                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        XmlPullParser xpp = factory.newPullParser();
                        xpp.setInput(new StringReader(stanzaData.getContent().toString()));

                        int eventType = xpp.getEventType();
                        // Walks every parser event to the end of the raw stanza text; only start
                        // tags are inspected.
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if(eventType == XmlPullParser.START_TAG) {
                                // Comparing from the constant keeps a missing type attribute,
                                // returned as null, from throwing.
                                if (xpp.getName().equals("message") && "notification".equals(xpp.getAttributeValue("", "type"))) {
                                    EventBus.getDefault().post(new NewXmppNotificationArrived());
                                    FlingLogger.i("notification via xmpp");
                                }

                            }

                            eventType = xpp.next();
                        }

                    }
                });

                // Registered on this connection's PingManager, whose pings follow the default
                // interval set above.
                PingManager.getInstanceFor(xmppConnection).registerPingFailedListener(new PingFailedListener() {
                    @Override
                    public void pingFailed() {
                        // flag the connection as broken, so that the failed ping gets reported.
                        xmppConnection.notifyPingError();
                    }
                });

                // Translates connection state into EventBus events: both a first connect and a
                // successful reconnection post XMPPConnected, and the other callbacks are left
                // empty.
                xmppConnection.addConnectionListener(new ConnectionListener() {
                    @Override
                    public void connected(XMPPConnection connection) {
                        EventBus.getDefault().post(new XMPPConnected());
                    }

                    @Override
                    public void authenticated(XMPPConnection connection, boolean resumed) {
                    }

                    @Override
                    public void connectionClosed() {
                    }

                    // An error close is reported as a reconnection start only while the device
                    // currently reports internet access.
                    @Override
                    public void connectionClosedOnError(Exception e) {
                        if (NetworkUtils.getInstance().isConnectedToInternetNow()) {
                            EventBus.getDefault().post(new XMPPReconnectionStarted());
                        }
                    }

                    @Override
                    public void reconnectionSuccessful() {

                        EventBus.getDefault().post(new XMPPConnected());
                    }

                    @Override
                    public void reconnectingIn(int seconds) {
                    }

                    @Override
                    public void reconnectionFailed(Exception e) {
                    }
                });

                // connect() returns the connection, so login follows once the connection is
                // established; both block the handler thread.
                xmppConnection.connect().login();
            } catch (Exception e) {
                // Drops the half-built connection so a later connect request starts over.
                disconnect();
                e.printStackTrace();
            }
        } else
            Crashlytics.logException(new Exception("trying to initalize xmppservice while logout"));
    }

    /**
     * The null check makes repeated calls harmless; clearing the field lets the next connect
     * request build a new connection.
     */
    private void disconnect() {
        if (xmppConnection != null) {
            xmppConnection.disconnect();
            xmppConnection = null;
        }
    }


    // Connecting and disconnecting run on this handler's background thread,
    // so that they don't block the main thread (=Service ANR).
    final class ServiceHandler extends Handler {

        /**
         * Kept as one instance so removeCallbacks can cancel stops posted earlier; a repeated
         * schedule adds another pending stop, and a cancel removes all of them.
         */
        private final Runnable endServiceRunnable = () -> {
            stopSelf();
        };

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Messages are handled one at a time in arrival order, so a disconnect queued after a
            // connect runs only once the connect has finished.
            if (msg.arg1 == MESSAGE_CONNECT) {
                initAndConnectToXMPPServer();
            } else if (msg.arg1 == MESSAGE_SCHEDULE_END_SERVICE) {
                postDelayed(endServiceRunnable, END_TIME);
            } else if (msg.arg1 == MESSAGE_CANCEL_END_SERVICE) {
                removeCallbacks(endServiceRunnable);
            } else if (msg.arg1 == MESSAGE_DISCONNECT) {
                disconnect();
            }

        }
    }

    /**
     * Lets bound clients in the same process reach the service instance directly.
     */
    public class XMPPServiceBinder extends Binder {
        public XMPPService getXMPPService() {
            return XMPPService.this;
        }
    }

    /**
     * Binds clients to the service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A fresh binder for each bind; each one returns this same service.
        return new XMPPServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread must be started before getLooper, which waits until its looper exists.
        HandlerThread thread = new HandlerThread("XMPPService");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mIsStarted = true;
        // onStartCommand runs for every start, so register only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A connect is queued on every start command.
        sendMessageToHandler(MESSAGE_CONNECT);
        // START_NOT_STICKY: the system does not recreate the service after killing it unless a new
        // start arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mIsStarted = false;
        // Unregistering first stops network events from queuing work once shutdown begins.
        EventBus.getDefault().unregister(this);
        // The disconnect is queued before the quit request, so the handler runs it before the
        // looper stops.
        sendMessageToHandler(MESSAGE_DISCONNECT);
        mServiceHandler.post(() -> mServiceLooper.quit());
        super.onDestroy();
    }

    /**
     * Called by EventBus for each InternetConnectionEstablished post; a connect is queued only
     * when no connection object exists.
     */
    public void onEvent(InternetConnectionEstablished isEnabled) {
        EventBus.getDefault().post(new XMPPReconnectionStarted());
        if (xmppConnection == null) {
            sendMessageToHandler(MESSAGE_CONNECT);
        }
    }

    public void onEvent(InternetConnectionLost isLost) {
        if (xmppConnection != null) {
            // The handler disconnects this connection, not the field, which is cleared below.
            final XMPPTCPConnection lost = xmppConnection;
            mServiceHandler.post(() -> lost.disconnect());
            // Automatic reconnection is switched off for the dropped connection so Smack does not
            // revive it; with the field cleared, the next InternetConnectionEstablished builds a
            // new one.
            ReconnectionManager.getInstanceFor(xmppConnection).disableAutomaticReconnection();
        }
        xmppConnection = null;
    }

    /**
     * Returns null while no connection exists, so callers must check it.
     */
    public XMPPConnection getXMPPConnection() {
        return xmppConnection;
    }

    /**
     * Bound activities (i.e. chats) should only schedule service ending if they have been the
     * ones that triggered the service start.
     * <p/>
     * Scheduling service stoppage is done instantly, but stops the service 10 minutes in the future.
     *
     * @return True if the service has been started.
     */
    public boolean isStarted() {
        return mIsStarted;
    }

    /**
     * Only queues the command; the stop itself happens END_TIME later on the handler thread unless
     * cancelScheduledEndService runs first.
     */
    public synchronized void scheduleEndService() {
        sendMessageToHandler(MESSAGE_SCHEDULE_END_SERVICE);
    }

    public synchronized void cancelScheduledEndService() {
        sendMessageToHandler(MESSAGE_CANCEL_END_SERVICE);
    }

    /**
     * Encodes the command in arg1; handleMessage dispatches on it in arrival order on the service
     * thread.
     */
    private void sendMessageToHandler(int type) {
        android.os.Message msg = mServiceHandler.obtainMessage();
        msg.obj = null;
        msg.arg1 = type;
        mServiceHandler.sendMessage(msg);
    }
}
