/*
 * Android service that owns a single Smack XMPP connection and queues start, destroy and
 * end-of-service requests as messages to ChatServiceHandler on a background HandlerThread, tagging
 * each with an arg2 code the handler dispatches on. initSmack2 builds the connection from the
 * stored userJid and OAuth token and registers custom extension parsers once, while the connection
 * is still null. The service is also a ConnectionListener: on connect it resends pending messages,
 * and on reconnection it replays the archive requests queued in a static list, announces
 * availability and resends pending messages. Closing on any error other than a stream conflict is
 * reported and passed to ChatConnection.onConnectionLost.
 */
package com.elrovex.fling.chat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.chat.archive.ArchiveProvider;
import com.elrovex.fling.chat.archive.ArchiveRequest;
import com.elrovex.fling.chat.delay.DelayInfoProviderWithFix;
import com.elrovex.fling.chat.fling.FlingProvider;
import com.elrovex.fling.chat.reply.ReplyProvider;
import com.elrovex.fling.chat.sticker.StickerProvider;
import com.elrovex.fling.db.ArchiveDatabase;
import com.elrovex.fling.db.MessageDatabase;
import com.elrovex.fling.events.ChatConnectedEvent;
import com.elrovex.fling.events.ChatDisconnectedEvent;
import com.elrovex.fling.features.chat.BlockProvider;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.utils.LogUtils;
import com.elrovex.fling.utils.PreferenceUtils;

import de.halfbit.tinybus.TinyBus;

import java.util.ArrayList;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException.StreamErrorException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;

public class ChatService2 extends Service implements ConnectionListener{


    /**
     * The same binder, holding this service, is returned to every client that binds.
     */
    private final IBinder binder = new ChatServiceBinder(this);
    String logTag = "Chat Service2";
    /**
     * Stays null until initSmack2 creates it, and disconnect sets it back to null.
     */
    private AbstractXMPPConnection connection;
    PendingIntent tickIntent;

    private Looper looper;
    /**
     * Runs queued messages on the "Chat Service" thread, not the main thread.
     */
    private ChatServiceHandler handler;

    /**
     * Set true in onStartCommand and false in onDestroy; read through isStarted.
     */
    private boolean started = false;
    /**
     * Static, so it outlives service instances. Requests are replayed and cleared after a
     * reconnection. It is a plain list; access is guarded by locking on it.
     */
    private static ArrayList<ArchiveRequest> pendingArchiveRequests = new ArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(logTag, "onCreate service2");

        HandlerThread thread = new HandlerThread("Chat Service");
        thread.start();

        this.looper = thread.getLooper();
        this.handler = new ChatServiceHandler(this, looper);
    }


    @Override
    public void onDestroy() {
        Log.e(logTag, "onDestroy service");
        // The destroy request (arg2 2, no intent) is only queued, so the handler thread handles it
        // asynchronously while onDestroy continues.
        Message msg = handler.obtainMessage();
        msg.obj = null;
        msg.arg2 = 2;
        handler.sendMessage(msg);
        started = false;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(logTag, "onStartCommand service");
        // Each start hands the intent and startId to the handler with arg2 0; a failure to queue
        // is logged, and started is set true either way.
        try {
            Message msg = handler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            msg.arg2 = 0;
            handler.sendMessage(msg);
        }catch (Exception e){
            LogUtils.logException(e);
        }
        started = true;

        // START_NOT_STICKY: if the system kills the service, it is not recreated until something
        // starts it again.
        return START_NOT_STICKY;
    }

    public void initSmack2(Context context, ConnectionListener listener){

            // Does nothing when no user is logged in; otherwise a new configuration is built on
            // each call, but the connection, listener and parsers are set up only while connection
            // is null.
            if (ApiClient.isLoggedIn()) {
                scheduleTick(context);
                // A 10 s reply timeout (milliseconds) and a keep-alive ping every 100 s (seconds),
                // which waits for its reply as long as the reply timeout. The service is the domain
                // of the stored userJid.
                SmackConfiguration.setDefaultPacketReplyTimeout(10000);
                PingManager.setDefaultPingInterval(100);
                // For a stored JID of the form user@domain, the domain becomes the service name
                // and the user part the login name; a JID without "@" throws here.
                XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder().setServiceName(PreferenceUtils.getString(context, "userJid").split("@")[1]).build();
                if (connection ==null){
                    LogUtils.log("initSmack()");
                    connection = new XMPPTCPConnection(config);
                    connection.addConnectionListener(listener);
                    String username = PreferenceUtils.getString(context, "userJid").split("@")[0];
                    // The token is stored as "<scheme> <value>", and the value after the first
                    // space is the password.
                    String password = PreferenceUtils.getString(context, "mOAuthToken").split(" ")[1];
                    ArchiveDatabase.init(context);
                    ChatConnection.setCredentials(username,password);

                    // ProviderManager is static, so these parsers, keyed by element name and
                    // namespace, apply to every connection in the process.
                    ProviderManager.addExtensionProvider("result", "urn:xmpp:mam:tmp", new ArchiveProvider());
                    ProviderManager.addExtensionProvider("fling", "superfling.com/xmpp-fling", new FlingProvider());
                    ProviderManager.addExtensionProvider("sticker", "superfling.com/xmpp-sticker", new StickerProvider());
                    ProviderManager.addExtensionProvider("reply", "superfling.com/xmpp-reply", new ReplyProvider());
                    ProviderManager.addExtensionProvider("block", "superfling.com/xmpp-blocking", new BlockProvider("block"));
                    ProviderManager.addExtensionProvider("unblock", "superfling.com/xmpp-blocking", new BlockProvider("unblock"));
                    // Both stock delay parsers are removed and only urn:xmpp:delay is replaced, so
                    // the legacy jabber:x:delay element no longer has a parser.
                    ProviderManager.removeExtensionProvider("x", "jabber:x:delay");
                    ProviderManager.removeExtensionProvider("delay", "urn:xmpp:delay");
                    ProviderManager.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProviderWithFix());
                }

            }
    }

    private void connectAndLogin(Context context)  {
        // A disconnected event is posted before the attempt and a connected event after login; any
        // exception goes to ChatConnection.onConnectionLost instead.
        TinyBus.from(FlingApplication.getAppContext()).post(new ChatDisconnectedEvent());

        try {
            String username = PreferenceUtils.getString(context, "userJid").split("@")[0];
            String password = PreferenceUtils.getString(context, "mOAuthToken").split(" ")[1];

            connection.connect();
            connection.login(username, password);
            TinyBus.from(FlingApplication.getAppContext()).post(new ChatConnectedEvent());
        }catch (Exception e){
            e.printStackTrace();
            ChatConnection.onConnectionLost();
        }
    }

    final void disconnect()  {
        try {
            if (this.connection != null) {
                // Sends an unavailable presence while disconnecting, then clears both this field
                // and the application's copy; if NotConnectedException is thrown, the field keeps
                // the old connection.
                this.connection.disconnect(new Presence(Presence.Type.unavailable));
                this.connection = null;
                FlingApplication.setXmppConnection(connection);
            }
        }catch (NotConnectedException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a broadcast PendingIntent for action "xmpp-tick" with request code 0 and cancels any
     * alarm registered with it; no new alarm is set here.
     */
    private void scheduleTick(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent("xmpp-tick");
        tickIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        alarmManager.cancel(tickIntent);
    }







    public AbstractXMPPConnection getConnection() {
        return connection;
    }

    public boolean isStarted() {
        return started;
    }


    /**
     * Queues the end-service request as arg2 3; queueing failures are logged, not thrown.
     */
    public synchronized void scheduleEndService() {
        try {
            Message msg = handler.obtainMessage();
            msg.arg2 = 3;
            Log.e("TAG", " Schedule End service");
            handler.sendMessage(msg);
        } catch (Exception e) {
            LogUtils.log("EndServiceSchedulingFailed");
            LogUtils.logException(e);
        }

    }



    /**
     * Queues the cancel request as arg2 4, with the same failure handling as scheduleEndService.
     */
    public synchronized void cancelEndService() {
        try {
            Message msg = handler.obtainMessage();
            msg.arg2 = 4;
            handler.sendMessage(msg);
            Log.e("TAG", "Cancel Schedule End service");
        } catch (Exception e) {
            LogUtils.log("cancleEndServiceSchedulingFailed");
            LogUtils.logException(e);
        }
    }


    /**
     * Queued requests wait until the next reconnectionSuccessful; the list is locked because
     * callers may be on any thread.
     */
    public static void addArchiveRequest(ArchiveRequest archiveRequest){
        synchronized (pendingArchiveRequests) {
            pendingArchiveRequests.add(archiveRequest);
        }
    }


    @Override
    public void connected(XMPPConnection connection) {
        Log.e(logTag, "Xmpp Connected");
        // Messages queued while offline are resent as soon as the socket connects.
        MessageDatabase.resendPending();

    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        Log.e(logTag, "authenticated");
    }

    @Override
    public void connectionClosed() {
        Log.e(logTag, "connectionClosed");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.e(logTag, "connectionClosedOnError");
        // A stream conflict, where the server closes this stream in favour of another session, is
        // ignored; every other error is reported and treated as a lost connection.
        if (!(e instanceof StreamErrorException)
                || ((StreamErrorException) e).getStreamError().getCondition() != StreamError.Condition.conflict) {
            Crashlytics.logException(e);
            ChatConnection.onConnectionLost();

            e.printStackTrace();
        }
    }

    @Override
    public void reconnectingIn(int i) {

        Log.e(logTag, "reconnectingIn");

    }

    @Override
    public void reconnectionSuccessful() {

        Log.e(logTag, "reconnectionSuccessful");


        // A synthetic exception is logged so that reconnections show up in crash reporting.
        LogUtils.logException(new Exception("Reconnection"));

        ArrayList<ArchiveRequest> requests;
        // The queue is copied and cleared under the lock and sent outside it, so addArchiveRequest
        // never waits on network sends; requests added after the copy wait for the next
        // reconnection.
        synchronized (pendingArchiveRequests) {
            requests = new ArrayList<>(pendingArchiveRequests);
            pendingArchiveRequests.clear();
        }
        for(ArchiveRequest archiveRequest : requests ){
            ArchiveDatabase.sendArchiveRequest(archiveRequest);
        }
        // Availability is announced again after the archive requests are replayed.
        ArchiveDatabase.sendPresence(new Presence(Presence.Type.available));

        MessageDatabase.resendPending();

    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.e(logTag, "reconnectionFailed");
    }
}
