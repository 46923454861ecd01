/*
 * Runs the chat side of the app on top of a Smack XMPP connection, the local database and a single
 * open-chat listener. Incoming stanzas enter through onReceivedChatMessage, where they either
 * change block state or are stored, attached to a conversation and routed to the open chat or to a
 * system notification. Outgoing text takes the reverse path through sendChatMessage. Each sent
 * message is stored as SENT first, then a background handler moves it to SENDING and FAILED on
 * timers that a stream-management acknowledgement cancels. All state is static: the captured
 * connection, the sender's nick and color, and the listener with the JID of its chat, so init must
 * run before the connection is created.
 */
package com.elrovex.fling.managers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.app.events.NewMessageReceivedEvent;
import com.elrovex.fling.data.models.DBChatMessage;
import com.elrovex.fling.data.models.DBConversation;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.features.chat.BlockExtension;
import com.elrovex.fling.features.chat.ColorExtension;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.helpers.NotificationHelper;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smack.sm.StreamManagementException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.nick.packet.Nick;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatMessageManager {

    /**
     * Set only by the creation listener registered in init and null until a matching connection
     * exists; isConnected checks for that.
     */
    private static XMPPTCPConnection xmppConnection;
    private static ChatMessageListener chatMessageListener;
    /**
     * Created lazily by getHandler; every timer and state write for sent messages runs on its one
     * background thread.
     */
    private static Handler handlerForSettingMessageStates;

    public static final String NOTIFICATION_CHAT = "notification_chat";
    private static android.app.NotificationManager mNotificationManager;
    /**
     * Two cached builders: mBuilder alerts with sound, vibration and lights at max priority,
     * mBuilderNoAlert with lights only. Each is reused, so every updateNotifications call
     * overwrites the previous title, text, style and intent.
     */
    private static NotificationCompat.Builder mBuilder, mBuilderNoAlert;

    /**
     * listenerJid is the bare JID of the chat open right now, null when none; firstname and color
     * are captured once per connection by init.
     */
    private static String listenerJid,firstname,color;
    /**
     * XMPPService's connection is captured when Smack creates it, not when init runs (the older
     * version's ChatService2 makes plain ones, for a user of its own). The user's first name
     * and color are read at that moment and sent as nick and color on every outgoing message.
     */
    public static void init() {
        XMPPConnectionRegistry.addConnectionCreationListener(new ConnectionCreationListener() {
            public void connectionCreated(final XMPPConnection connection) {
                if (connection instanceof com.elrovex.fling.features.chat.modifications.XMPPTCPConnection) {
                    xmppConnection = (XMPPTCPConnection) connection;
                    firstname = UserManager.getCurrentUser().getFirstName();
                    color = UserManager.getCurrentUser().getColor();
                }
            }
        });
    }

    /**
     * Stanzas carrying the blocking extension only change block state and are never stored; every
     * other stanza becomes a DBChatMessage. Each JID is cut at the first slash, so a full JID like
     * a@b/phone becomes a@b.
     */
    public static void onReceivedChatMessage(Message message) {
        BlockExtension be = (BlockExtension) message.getExtension("http://superfling.com/protocol/xmpp-blocking");

        if (be != null) {
            if (be.isBlocked()) {
                // Only a block records the blocker in UserManager; an unblock stanza just tells
                // the open chat.
                UserManager.setBlockedBy(message.getFrom().split("/")[0]);
                deliverBlock(message.getFrom().split("/")[0]);
            } else {
                deliverUblock(message.getFrom().split("/")[0]);
            }

        } else {
            DBChatMessage receivedMessage = new DBChatMessage();
            receivedMessage.setBody(message.getBody());
            receivedMessage.setFromJid(message.getFrom().split("/")[0]); //remove resource from Jid
            receivedMessage.setToJid(message.getTo().split("/")[0]);     //remove resource from Jid
            // An incoming message is stored as SENT at once, and the stanza id becomes the row id,
            // so a redelivered stanza with the same id updates that row instead of adding one.
            receivedMessage.setState(DBChatMessage.STATE_SENT);
            receivedMessage.setId(message.getStanzaId());
            // The timestamp is the local receive time.
            receivedMessage.setCreatedAt(new Date());
            receivedMessage.setFirstName(((Nick) message.getExtension("http://jabber.org/protocol/nick")).getName());
            // Counted as read only when the chat with the sender is the one open right now;
            // otherwise it feeds the unread count and the notification.
            receivedMessage.setIsRead(listenerJid != null && listenerJid.equals(receivedMessage.getFromJid()) ? true : false);
            FlingApp.getDbHelper().getChatMessageDao().createOrUpdate(receivedMessage);

            // Runs before delivery so the conversation, and a user fetched for an unknown JID,
            // exist when the notification code looks the conversation up by JID.
            ConversationManager.updateOrCreateConversation(message.getFrom().split("/")[0], receivedMessage);

            DBUser partner = FlingApp.getDbHelper().getUserDao().queryForJid(receivedMessage.getFromJid());
            // Receiving any message from a known user marks that user as following me; the row is
            // written only when the flag actually changes.
            if(partner != null && !partner.getIsFollowingMe()) {
                partner.setIsFollowingMe(true);
                FlingApp.getDbHelper().getUserDao().update(partner);
            }

            deliverMessage(receivedMessage);
        }

    }

    /**
     * The message is stored, attached to its conversation and shown in the open chat before any
     * network call, so it appears even if sending fails. The return value is false only when
     * sendMessage could not hand the stanza to the connection; delivery is reported later through
     * state updates.
     */
    public static boolean sendChatMessage(String toJid, String body) {
        final DBChatMessage message = new DBChatMessage();
        message.setBody(body);
        message.setFromJid(getMyJid());
        message.setToJid(toJid);
        message.setCreatedAt(new Date());
        // Smack's generator makes the id here, so the database row, the stanza and the handler
        // timers all share one key.
        message.setId(StanzaIdUtil.newStanzaId());
        message.setFirstName(firstname);
        message.setState(DBChatMessage.STATE_SENT);

        FlingApp.getDbHelper().getChatMessageDao().createOrUpdate(message);
        ConversationManager.updateOrCreateConversation(toJid, message);
        deliverMessage(message);
        return sendMessage(message);
    }

    /**
     * Timeline for one send: at +2 s the row turns SENDING and at +15 s FAILED, both timers tagged
     * with the message id. An ack at 1 s removes both, so the row stays SENT. An ack at 5 s
     * removes the FAILED timer and, because the row is SENDING, posts SetSentRunnable. An ack at
     * 20 s finds FAILED and sets it back to SENT.
     */
    private static boolean sendMessage(final DBChatMessage message){
        boolean result = true;
        final Message m = new Message(message.getToJid(), message.getBody());
        m.setStanzaId(message.getId());
        m.setType(Message.Type.chat);
        m.addExtension(new Nick(firstname));
        m.addExtension(new ColorExtension(color));

        // This local shadows the static field; both hold the handler from getHandler, and the ack
        // listener captures this one.
        final Handler handlerForSettingMessageStates = getHandler();

        handlerForSettingMessageStates.postAtTime(new SetSendingRunnable(message), message.getId(), SystemClock.uptimeMillis()+2000);
        handlerForSettingMessageStates.postAtTime(new SetSendingFailRunnable(message), message.getId(), SystemClock.uptimeMillis()+15000);

        try {
            // The listener is registered before the send so an acknowledgement that arrives right
            // after sendStanza is not missed. Smack throws StreamManagementNotEnabledException
            // here when stream management is not enabled, before anything is sent.
            xmppConnection.addStanzaIdAcknowledgedListener(m.getStanzaId(), new StanzaListener() {
                @Override
                public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                    // Cancels whichever of the SENDING and FAILED timers has not fired yet. The
                    // row is reloaded by stanza id so the check sees the state the timers already
                    // wrote.
                    handlerForSettingMessageStates.removeCallbacksAndMessages(packet.getStanzaId());
                    DBChatMessage chatMessage = FlingApp.getDbHelper().getChatMessageDao().queryForChatMessage(packet.getStanzaId());
                    // A row still SENT needs no write; only rows a timer already moved are set
                    // back, so the open chat gets a status callback only when the shown state
                    // changes.
                    if(chatMessage != null && (chatMessage.getState().intValue() == DBChatMessage.STATE_SENDING || chatMessage.getState().intValue() == DBChatMessage.STATE_FAILED))
                        handlerForSettingMessageStates.postDelayed(new SetSentRunnable(chatMessage), 100);
                }
            });
            xmppConnection.sendStanza(m);

        } catch (SmackException.NotConnectedException | NullPointerException e) {
            result = false;
            e.printStackTrace();
            handlerForSettingMessageStates.removeCallbacksAndMessages(message.getId());
            handlerForSettingMessageStates.postDelayed(new SetSendingFailRunnable(message), 100);
        } catch (StreamManagementException.StreamManagementNotEnabledException e) {
            // Without stream management no ack comes: the message is sent as it is and the timers
            // are dropped, so the row stays SENT.
            handlerForSettingMessageStates.removeCallbacksAndMessages(message.getId());
            try {
                xmppConnection.sendStanza(m);
            } catch (SmackException.NotConnectedException e1) {
                result = false;
                e1.printStackTrace();
                handlerForSettingMessageStates.postDelayed(new SetSendingFailRunnable(message), 100);
            }
        }

        return result;

    }

    /**
     * Reuses the stored id, so createOrUpdate overwrites the same row, the new timers use the same
     * key and the resent stanza's ack matches it. The row is reset to SENT with a new time; the
     * send result is not returned.
     */
    public static void resendChatMessage(DBChatMessage chatMessage){
        chatMessage.setCreatedAt(new Date());
        chatMessage.setState(DBChatMessage.STATE_SENT);
        FlingApp.getDbHelper().getChatMessageDao().createOrUpdate(chatMessage);
        ConversationManager.updateOrCreateConversation(chatMessage.getToJid(), chatMessage);
        deliverMessage(chatMessage);
        sendMessage(chatMessage);
    }

    public static void deleteChatMessage(DBChatMessage chatMessage){
        FlingApp.getDbHelper().getChatMessageDao().delete(chatMessage);
    }

    /**
     * Unblocking is local only: no stanza goes to the other user, and the result is always true.
     */
    public static boolean unblockUser(final DBUser user) {
        UserManager.unblockUser(user.getId());
        return true;
    }

    /**
     * Sends a bodiless message with the block extension to the user. The block is stored locally
     * when the server acknowledges the stanza, or at once if registering or sending throws, in
     * which case false is returned; either way the user ends up blocked locally.
     */
    public static boolean blockUser(final DBUser user) {
        boolean result = true;
        Message blockingMessage = new Message(user.getJid());
        blockingMessage.addExtension(new BlockExtension("block"));

        try {
            xmppConnection.addStanzaIdAcknowledgedListener(blockingMessage.getStanzaId(), new StanzaListener() {
                @Override
                public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                    UserManager.blockUser(user.getId());
                }
            });

            xmppConnection.sendStanza(blockingMessage);
        } catch (SmackException.NotConnectedException | StreamManagementException.StreamManagementNotEnabledException | NullPointerException e) {
            UserManager.blockUser(user.getId());
            e.printStackTrace();
            result = false;
        }

        return  result;


    }

    /**
     * Posted only from the ack listener, with the row reloaded from the database; like the two
     * runnables below it sets a state, writes it with update and notifies the open chat.
     */
    public static class SetSentRunnable implements Runnable{

        final DBChatMessage message;

        public SetSentRunnable(DBChatMessage message){
            this.message = message;
        }

        @Override
        public void run() {
            message.setState(DBChatMessage.STATE_SENT);
            FlingApp.getDbHelper().getChatMessageDao().update(message);
            notifyMessageStateUpdated(message);
        }
    }

    /**
     * Posted 2 s after a send; an ack before then cancels it, so quick sends never show SENDING.
     */
    public static class SetSendingRunnable implements Runnable{

        final DBChatMessage message;

        public SetSendingRunnable(DBChatMessage message){
            this.message = message;
        }

        @Override
        public void run() {
            message.setState(DBChatMessage.STATE_SENDING);
            FlingApp.getDbHelper().getChatMessageDao().update(message);
            notifyMessageStateUpdated(message);
        }
    }

    /**
     * Posted 15 s after a send, or after 100 ms when the send throws.
     */
    public static class SetSendingFailRunnable implements Runnable{

        final DBChatMessage message;

        public SetSendingFailRunnable(DBChatMessage message){
            this.message = message;
        }

        @Override
        public void run() {
            message.setState(DBChatMessage.STATE_FAILED);
            FlingApp.getDbHelper().getChatMessageDao().update(message);
            ChatMessageManager.notifyMessageStateUpdated(message);
        }
    }

    /**
     * Created on first use and never quit in this code, so the thread runs for the rest of the
     * process and executes all state changes for sent messages one at a time, in order.
     */
    private static Handler getHandler(){
        // message state updates run on a dedicated background thread
        if(handlerForSettingMessageStates == null){
            HandlerThread thread = new HandlerThread("settingMessagesStatesThread");
            thread.start();
            handlerForSettingMessageStates = new Handler(thread.getLooper());
        }
        return handlerForSettingMessageStates;
    }

    /**
     * Serves older messages for one conversation, local rows first; with 20 or more local rows
     * older than olderThen, the server is not asked. With fewer, nextHrefForLoadingArchive
     * decides: null means no page was fetched yet, so the first page is requested; a link means
     * that page is requested; end_of_archive means the local rows are all there is. Example: 12
     * local rows and a stored link fetch that page, save each message, store the next link or
     * end_of_archive, and deliver the 12 plus the fetched ones.
     */
    public static void getArchiveMessages(final DBConversation conversation, Date olderThen) {
        final List<DBChatMessage> messages = FlingApp.getDbHelper().getChatMessageDao().queryForConversation(conversation.getUser().getJid(), olderThen);

        Callback<UniversalFlingApiModel> callback = new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                if (universalFlingApiModel.getMeta().getNextHref() != null) {
                    conversation.setNextHrefForLoadingArchive(universalFlingApiModel.getMeta().getNextHref());
                    FlingApp.getDbHelper().getConversationDao().createOrUpdate(conversation);
                } else {
                    conversation.setNextHrefForLoadingArchive("end_of_archive");
                    FlingApp.getDbHelper().getConversationDao().createOrUpdate(conversation);
                }

                for (DBChatMessage chatMessage : universalFlingApiModel.getMessages()) {
                    FlingApp.getDbHelper().getChatMessageDao().createOrUpdate(chatMessage);
                }

                // Fetched messages are appended after the local ones, and deliverArchive reverses
                // the whole list.
                messages.addAll(universalFlingApiModel.getMessages());
                deliverArchive(messages);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On a network failure the local rows are still delivered and the stored link
                // stays as it was, so the next call asks for the same page.
                deliverArchive(messages);
            }
        };

        if (messages.size() < 20) {
            if (conversation.getNextHrefForLoadingArchive() == null) {
                FlingApi.getMessages(conversation.getUser().getJid(), callback);
            } else {
               if(!conversation.getNextHrefForLoadingArchive().equals("end_of_archive")){
                   FlingApi.paginate(conversation.getNextHrefForLoadingArchive(), callback);
               }else{
                   deliverArchive(messages);
               }
            }
        } else {
            deliverArchive(messages);
        }

    }

    public static boolean isConnected() {
        // True only once a connection was captured and Smack reports it connected.
        return xmppConnection != null && xmppConnection.isConnected();
    }

    /**
     * Only one chat listens at a time; a new registration replaces the previous listener and JID.
     */
    public static void registerMessageListener(ChatMessageListener messageListener,String jid) {
        chatMessageListener = messageListener;
        listenerJid = jid;
    }

    public static void removeMessageLister() {
        chatMessageListener = null;
        listenerJid = null;
    }

    /**
     * Static fields are copied to locals first so a removeMessageLister call from another thread
     * cannot null them between the check and the call. A message to or from the open chat goes to
     * the listener. Any other message not sent by the current user refreshes the notification with
     * sound and posts NewMessageReceivedEvent, so the user's own messages never notify.
     */
    private static void deliverMessage(DBChatMessage message) {
        ChatMessageListener listener = chatMessageListener;
        String jid = listenerJid;
        if(listener == null || jid == null){
            if(!message.getFromJid().equals(getMyJid())) {
                updateNotifications(false);
                EventBus.getDefault().post(new NewMessageReceivedEvent());
            }
        }else{
            if (jid.equals(message.getToJid()) || jid.equals(message.getFromJid())) {
                listener.onDeliverMessage(message);
            } else {
                if(!message.getFromJid().equals(getMyJid())) {
                    updateNotifications(false);
                    EventBus.getDefault().post(new NewMessageReceivedEvent());
                }
            }
        }
    }

    /**
     * Reverses the passed list in place before handing it over; with no chat open, nothing is
     * delivered.
     */
    private static void deliverArchive(List<DBChatMessage> archiveMessages) {
        if (chatMessageListener != null) {
            Collections.reverse(archiveMessages);
            chatMessageListener.onDeliverArchive(archiveMessages);
        }
    }

    /**
     * Only messages addressed to the open chat's partner are reported, since only outgoing
     * messages change state. This is called from the handler thread, so the listener runs on that
     * background thread.
     */
    private static void notifyMessageStateUpdated(DBChatMessage message){
        ChatMessageListener listener = chatMessageListener;
        String jid = listenerJid;
        if (listener != null && jid!=null && jid.equals(message.getToJid())) {
            listener.onMessageStatusUpdated(message);
        }
    }

    /**
     * Ignored unless the chat with the blocking user is the one open.
     */
    private static void deliverBlock(String jid){
        ChatMessageListener listener = chatMessageListener;
        String openJid = listenerJid;
        if(listener != null && openJid != null && openJid.equals(jid)){
            listener.onBlock();
        }

    }
    private static void deliverUblock(String jid){
        ChatMessageListener listener = chatMessageListener;
        String openJid = listenerJid;
        if(listener != null && openJid != null && openJid.equals(jid)){
            listener.onUnblock();
        }
    }

    public interface ChatMessageListener {
        public void onDeliverMessage(DBChatMessage receivedMessage);
        public void onDeliverArchive(List<DBChatMessage> archiveMessages);
        public void onMessageStatusUpdated(DBChatMessage message);
        public void onBlock();
        public void onUnblock();
    }

    /**
     * Counts conversations that have unread messages; updateNotifications compares it with 1 to
     * pick a layout.
     */
    public static int countUnreadMessages() {
        return FlingApp.getDbHelper().getChatMessageDao().countNumberOfConversationsWithUnreadChatMessages();
    }

    /**
     * Rebuilds the one chat notification from all unread rows, or cancels it when none are left;
     * silent picks the lights-only builder. With unread rows in more than one chat, each line
     * reads name: body, and the summary counts messages and chats, so 5 unread in 2 chats joins 5,
     * new_messages_in, 2 and fling_chats with spaces. Otherwise lines show bodies only, the title
     * is the first row's sender and the summary uses the plural resource for the count.
     */
    public static void updateNotifications(boolean silent) {
        int numberOfChats = countUnreadMessages();
        final List<DBChatMessage> chatMessageDbModels = FlingApp.getDbHelper().getChatMessageDao().queryForAllUnreadChatMessages();

        if (!chatMessageDbModels.isEmpty()) {
            NotificationCompat.InboxStyle mInboxStyle = new NotificationCompat.InboxStyle();
            NotificationCompat.Builder curentBuilder;
            if(silent){
                curentBuilder = getmBuilderNoAlert();
            } else {
                curentBuilder = getmBuilder();
            }

            // The style is attached before its lines are added; the builder keeps the same style
            // object, so the lines still appear when it is built.
            curentBuilder.setStyle(mInboxStyle);

            Intent activityIntent = new Intent(FlingApp.getContext(), HomeActivity.class);

            if (numberOfChats > 1) {
                for (DBChatMessage chatMessageDbModel: chatMessageDbModels) {
                    mInboxStyle.addLine(chatMessageDbModel.getFirstName()+": "+ chatMessageDbModel.getBody());
                }

                String summary = chatMessageDbModels.size() +" "+ FlingApp.getContext().getResources().getString(R.string.new_messages_in) +" "+ numberOfChats +" "+ FlingApp.getContext().getResources().getString(R.string.fling_chats);

                mInboxStyle.setBigContentTitle(FlingApp.getContext().getResources().getString(R.string.fling_chat));
                mInboxStyle.setSummaryText(summary);
                curentBuilder.setContentTitle(FlingApp.getContext().getResources().getString(R.string.fling_chat));
                curentBuilder.setContentText(summary);

                activityIntent.putExtra(NOTIFICATION_CHAT, true);
            } else {
                for (DBChatMessage chatMessageDbModel: chatMessageDbModels) {
                    mInboxStyle.addLine(chatMessageDbModel.getBody());
                }

                String summary = chatMessageDbModels.size() +" "+ FlingApp.getContext().getResources().getQuantityString(R.plurals.new_messages, chatMessageDbModels.size());
                mInboxStyle.setBigContentTitle(chatMessageDbModels.get(0).getFirstName());
                mInboxStyle.setSummaryText(summary);
                curentBuilder.setContentTitle(chatMessageDbModels.get(0).getFirstName());
                curentBuilder.setContentText(summary);

                // Only the single-chat intent names a conversation and clears the task. If the
                // sender has no stored user or conversation, the lookup throws; the catch lets the
                // notification still open HomeActivity without CONVERSATION_ID.
                try {
                    activityIntent.putExtra(NOTIFICATION_CHAT, true);
                    activityIntent.putExtra("CONVERSATION_ID",ConversationManager.getConversationByJid(chatMessageDbModels.get(0).getFromJid()).getId());
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } catch (NullPointerException e){
                    e.printStackTrace();
                }

            }

            // Request code 0 with FLAG_CANCEL_CURRENT replaces the earlier pending intent, so the
            // new extras are used rather than those of a previous notification.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(FlingApp.getContext(), 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            curentBuilder.setContentIntent(resultPendingIntent);

            // One fixed id, so each call replaces the chat notification instead of adding another.
            getmNotificationManager().notify(NotificationHelper.TYPE_XMPP, curentBuilder.build());
        } else {
            getmNotificationManager().cancel(NotificationHelper.TYPE_XMPP);
        }

    }

    public static void cancelChatNotification(){
        getmNotificationManager().cancel(NotificationHelper.TYPE_XMPP);
    }

    private static NotificationCompat.Builder getmBuilder() {
        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(FlingApp.getContext());
            mBuilder.setSmallIcon(R.drawable.notification_icon)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        }
        return mBuilder;
    }
    private static NotificationCompat.Builder getmBuilderNoAlert() {
        if (mBuilderNoAlert == null) {
            mBuilderNoAlert = new NotificationCompat.Builder(FlingApp.getContext());
            mBuilderNoAlert.setSmallIcon(R.drawable.notification_icon)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS);
        }
        return mBuilderNoAlert;
    }

    private static android.app.NotificationManager getmNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (android.app.NotificationManager) FlingApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * Marks the rows read in the database and posts ConversationDataChanged for its subscribers;
     * the notification is not rebuilt here.
     */
    public static void setChatMessagesReadForJid(String toJid) {
        FlingApp.getDbHelper().getChatMessageDao().setChatMessagesReadByJid(toJid);
        ConversationManager.notifyConversationDataChanged();
    }

    private static String getMyJid() {
        return UserManager.getCurrentUser().getJid();
    }
}
