/*
 * Keeps all chat state in static fields shared by every caller: the application context, the open
 * chat, one message listener with its jid, one status listener and the map of archive pages in
 * progress. init wires the connection's incoming messages to onMessage and result-set IQs to
 * onArchivePageEnd, and supplies the context that the nick and notification code read. Outgoing
 * chat messages are built as rows, turned into stanzas by toStanza, sent through send and saved
 * whatever the send result. Incoming messages are parsed by fromStanza, saved, delivered to the
 * listener of their chat and, when that chat is not open, flagged for the notification that
 * updateNotification rebuilds from the table. Archived copies are not stored: they are gathered
 * per partner until the matching result hands the page and the next cursor to the listener and the
 * conversation.
 */
package com.elrovex.fling.db;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.R;
import com.elrovex.fling.chat.ChatService2;
import com.elrovex.fling.chat.archive.ArchiveRequest;
import com.elrovex.fling.chat.archive.ArchivedMessage;
import com.elrovex.fling.chat.block.BlockIq;
import com.elrovex.fling.chat.fling.FlingExtension;
import com.elrovex.fling.chat.reply.ReplyExtension;
import com.elrovex.fling.chat.rsm.RSMSet;
import com.elrovex.fling.chat.rsm.RSMSetProvider;
import com.elrovex.fling.chat.sticker.StickerExtension;
import com.elrovex.fling.db.models.ChatMessageDbModel;
import com.elrovex.fling.db.models.ConversationDbModel;
import com.elrovex.fling.events.BlockedByUserEvent;
import com.elrovex.fling.events.UnblockedEvent;
import com.elrovex.fling.features.chat.BlockExtension;
import com.elrovex.fling.utils.PreferenceUtils;
import com.elrovex.fling.utils.SendingFlingBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.nick.packet.Nick;
import org.jxmpp.util.XmppStringUtils;

/**
 * The chat messages: sends the user's messages over the chat service's connection, stores every
 * message sent and received, keeps the conversations up to date, shows a notification for
 * messages of chats that are not open, and collects the pages of the server's archive.
 * <p>
 * Message types: 0 text (the body), 1 fling (media type, URL, thumbnail, caption as the body and
 * its position), 2 sticker (its URL). A fling that answers a public fling carries that fling too;
 * it is stored once per chat as a public fling message, shown above the answer.
 */
public class ArchiveDatabase {

    /**
     * A fixed id, so every notify replaces the one chat notification and cancel removes it.
     */
    private static final int CHAT_NOTIFICATION_ID = 2;

    /**
     * Null until init runs; the notification methods return early while it is.
     */
    private static Context context;

    /**
     * Together with chatVisible this decides isOpen: a chat counts as open only when it is the
     * active one and its screen is visible.
     */
    private static String activeChat;
    private static boolean chatVisible;

    /**
     * Only one listener is kept; registering again replaces it, and messages reach it only when
     * their jid equals messageListenerJid.
     */
    private static ChatMessageListener messageListener;
    private static String messageListenerJid;
    /**
     * Has no jid of its own: notifySent and notifyUpdated filter it by messageListenerJid, so it
     * hears nothing until a message listener is registered with a jid.
     */
    private static ChatStatusListener statusListener;

    /**
     * Archived messages by partner jid, collected until the result of the archive request closes
     * the page.
     */
    private static final Map<String, ArrayList<ChatMessageDbModel>> archivePages = new HashMap<>();

    /**
     * Called by the chat service once its connection is built: listens to the messages and archive
     * results that arrive on it, in their order (a page's messages before its result).
     */
    public static void init(Context context) {
        // The application context is kept rather than the caller's, so this static field does not
        // hold on to an activity or service.
        ArchiveDatabase.context = context.getApplicationContext();
        // Registers the parser for result-set IQs so that incoming query results arrive as RSMSet
        // and match the second listener's type filter.
        ProviderManager.addIQProvider(RSMSet.ELEMENT, RSMSet.NAMESPACE, new RSMSetProvider());

        AbstractXMPPConnection connection = FlingApplication.getXmppConnection();
        // With no connection yet, no listener is added, and nothing listens until init is called
        // again while a connection exists.
        if (connection != null) {
            // The filter admits only normal or chat messages, so the cast to Message holds.
            connection.addSyncStanzaListener(new StanzaListener() {
                @Override
                public void processPacket(Stanza packet) {
                    onMessage((Message) packet);
                }
            }, MessageTypeFilter.NORMAL_OR_CHAT);
            // The type filter, with the provider registered above, lets only RSMSet instances
            // reach this cast.
            connection.addSyncStanzaListener(new StanzaListener() {
                @Override
                public void processPacket(Stanza packet) {
                    onArchivePageEnd((RSMSet) packet);
                }
            }, new StanzaTypeFilter(RSMSet.class));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Listeners and the open chat

    public static void registerMessageListener(ChatMessageListener listener, String jid) {
        messageListener = listener;
        messageListenerJid = jid;
    }

    public static void registerStatusListener(ChatStatusListener listener) {
        statusListener = listener;
    }

    /**
     * Clears both listeners and the jid, so no message, archive page or status change is delivered
     * until they are registered again.
     */
    public static void unregisterListeners() {
        messageListener = null;
        messageListenerJid = null;
        statusListener = null;
    }

    /**
     * The chat now open: its messages need no notification, and the ones shown are cleared.
     */
    public static void setActiveChat(String jid) {
        // The chat's flags are cleared first, so the rebuilt notification leaves out its messages,
        // or is cancelled when none remain.
        activeChat = jid;
        clearNotification(jid);
        updateNotification();
    }

    public static void clearActiveChat() {
        activeChat = null;
        chatVisible = false;
    }

    public static void setChatVisible(boolean visible) {
        chatVisible = visible;
    }

    /**
     * Forgets the messages shown in the chat notification and removes it.
     */
    public static void clearArchive() {
        // Passing null clears the flag on every waiting message, not only one chat's.
        clearNotification(null);
        // Without init there is no context and nothing to cancel, but the flags are still cleared.
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(CHAT_NOTIFICATION_ID);
        }
    }

    private static boolean isOpen(String jid) {
        // Calling equals on jid lets a null activeChat simply give false; jid itself must not be
        // null.
        return jid.equals(activeChat) && chatVisible;
    }

    // ---------------------------------------------------------------------------------------------
    // Reading

    /**
     * The newest message of the chat with the partner, null when there is none.
     */
    public static ChatMessageDbModel getLastMessage(String jid) {
        // Sorted by RECEIVED_AT descending with a limit of 1, so the newest timestamp wins, not
        // the newest row.
        List<ChatMessageDbModel> messages = ChatMessageDbModel.find(ChatMessageDbModel.class, "JID = ?", new String[]{jid},
                null, "RECEIVED_AT DESC", "1");
        return messages.isEmpty() ? null : messages.get(0);
    }

    // ---------------------------------------------------------------------------------------------
    // Sending

    /**
     * Sends the text to the partner and stores it; the returned message tells whether it went out.
     */
    public static ChatMessageDbModel sendTextMessage(String jid, String text, Context context) {
        // Stored even when sending fails, with sent false, so resendMessage can retry it by id.
        ChatMessageDbModel message = newOwnMessage(jid, 0);
        message.setMessageBody(text);
        message.setSent(send(toStanza(message)));
        message.save();
        ConversationDbHelper.onMessage(jid, null, preview(message), true);
        return message;
    }

    public static ChatMessageDbModel sendSticker(String jid, String url, Context context) {
        ChatMessageDbModel message = newOwnMessage(jid, 2);
        message.setUrl(url);
        message.setSent(send(toStanza(message)));
        message.save();
        ConversationDbHelper.onMessage(jid, null, preview(message), true);
        return message;
    }

    /**
     * Sends a stored text message again.
     */
    public static ChatMessageDbModel resendMessage(long id) {
        // Works for any stored type, because resend rebuilds the stanza from the stored row.
        return resend(ChatMessageDbModel.findById(ChatMessageDbModel.class, id));
    }

    public static ChatMessageDbModel resendSticker(long id, Context context) {
        return resend(ChatMessageDbModel.findById(ChatMessageDbModel.class, id));
    }

    /**
     * Only the sent flag changes; the conversation preview and the listeners are left as they
     * were.
     */
    static ChatMessageDbModel resend(ChatMessageDbModel message) {
        message.setSent(send(toStanza(message)));
        message.save();
        return message;
    }

    /**
     * Sends a fling, whose media are uploaded, to the partner (nick names the partner). When the
     * bundle answers a public fling, that fling goes along and is stored above the answer.
     */
    public static ChatMessageDbModel sendThreadFling(String jid, String nick, String mediaType, String text, String url,
                                                     String thumbnail, Double y, SendingFlingBundle bundle, Context context) {
        // Stays null for a plain fling, which leaves replyToFlingId unset and keeps toStanza from
        // adding a reply.
        Integer repliedFlingId = null;
        if (bundle.getVisible()) {
            repliedFlingId = bundle.getFlingId();
            // The bundle carries the answered fling as InboxPublicFlingsFragment.openReply fills it:
            // text in mediaPath, media URL in thumbnailPath, thumbnail in fileName, caption y in duration.
            savePublicFling(jid, bundle.getMediaType(), bundle.getMediaPath(), bundle.getThumbnailPath(), bundle.getFileName(),
                    bundle.getDuration(), false, repliedFlingId);
        }
        // The public fling is saved before this answer is built, so toStanza finds it by FLING_ID
        // and attaches it as the reply extension.
        ChatMessageDbModel message = newFling(jid, mediaType, text, url, thumbnail, y);
        message.setReplyToFlingId(repliedFlingId);
        message.setSent(send(toStanza(message)));
        message.save();
        ConversationDbHelper.onMessage(jid, nick, preview(message), true);
        // savePublicFling told the listener only if it created the row, so a second answer to the
        // same public fling in this chat shows it once.
        notifySent(message);
        return message;
    }

    /**
     * Stores a fling without sending it: the user's own fling whose media could not be uploaded
     * (sent when the chat connects again), or the public fling it answers.
     */
    public static ChatMessageDbModel saveThreadFling(String jid, String nick, String mediaType, String text, String url,
                                                     String thumbnail, Double y, boolean isSender, boolean isPublicFling,
                                                     Integer flingId, Integer replyToFlingId, Context context) {
        // Public flings go straight to the once-per-chat store and do not update the conversation.
        if (isPublicFling) {
            return savePublicFling(jid, mediaType, text, url, thumbnail, y, isSender, flingId);
        }
        ChatMessageDbModel message = newFling(jid, mediaType, text, url, thumbnail, y);
        message.setSender(isSender);
        // An own fling is stored as not sent, waiting for sendUploadedFling; a partner's fling is
        // marked sent because it needs no sending.
        message.setSent(!isSender);
        message.setReplyToFlingId(replyToFlingId);
        message.save();
        ConversationDbHelper.onMessage(jid, nick, preview(message), true);
        notifySent(message);
        return message;
    }

    /**
     * Stores the public fling a chat answers, once per chat.
     */
    private static ChatMessageDbModel savePublicFling(String jid, String mediaType, String text, String url, String thumbnail,
                                                      Double y, boolean isSender, Integer flingId) {
        // Matched on chat, fling id and the public flag stored as 1, so the same public fling
        // answered in two chats is stored once in each.
        List<ChatMessageDbModel> stored = ChatMessageDbModel.find(ChatMessageDbModel.class,
                "JID = ? AND FLING_ID = ? AND IS_PUBLIC_FLING = ?", jid, String.valueOf(flingId), "1");
        // A duplicate returns the stored row as it is and no listener is told, so the chat does
        // not show it twice.
        if (!stored.isEmpty()) {
            return stored.get(0);
        }
        ChatMessageDbModel message = newFling(jid, mediaType, text, url, thumbnail, y);
        message.setSender(isSender);
        message.setPublicFling(true);
        message.setFlingId(flingId);
        message.save();
        notifySent(message);
        return message;
    }

    /**
     * Sends an own fling stored before its media were uploaded, now at url and thumbnail.
     */
    static void sendUploadedFling(ChatMessageDbModel message, String url, String thumbnail) {
        // Reloads the row so the save writes over current data; the caller's instance gets only
        // the sent flag copied back.
        ChatMessageDbModel uploaded = ChatMessageDbModel.findById(ChatMessageDbModel.class, message.getId());
        uploaded.setUrl(url);
        uploaded.setFlingThumbnailUrl(thumbnail);
        uploaded.setSent(send(toStanza(uploaded)));
        uploaded.save();
        message.setSent(uploaded.isSent());
        // true tells the listener to swap the shown media for the uploaded URLs.
        notifyUpdated(message, true, url, thumbnail);
    }

    static void notifyUpdated(ChatMessageDbModel message, boolean changeUrls, String url, String thumbnail) {
        // Read into a local once, so an unregister between the check and the call cannot leave it
        // null.
        ChatStatusListener listener = statusListener;
        if (listener != null && message.getJid().equals(messageListenerJid)) {
            listener.onMessageUpdated(message, changeUrls, url, thumbnail);
        }
    }

    private static void notifySent(ChatMessageDbModel message) {
        ChatStatusListener listener = statusListener;
        if (listener != null && message.getJid().equals(messageListenerJid)) {
            listener.onMessageSent(message);
        }
    }

    /**
     * Asks the archive for the chat's page after the request's cursor; while the connection is
     * down the request waits for the next reconnection.
     */
    public static void sendArchiveRequest(ArchiveRequest request) {
        // A failed send queues the request on the chat service instead of dropping it.
        if (!send(request)) {
            ChatService2.addArchiveRequest(request);
        }
    }

    public static void sendPresence(Presence presence) {
        send(presence);
    }

    /**
     * Tells the partner, then has the server block them.
     */
    public static void blockUser(String jid) {
        // The notice is sent while no block is in place: here before the block IQ, in unblockUser
        // after the unblock IQ.
        Message message = new Message(jid, Message.Type.chat);
        message.addExtension(new BlockExtension(BlockExtension.ELEMENT_BLOCK));
        send(message);
        send(new BlockIq(jid, "block"));
    }

    public static void unblockUser(String jid) {
        send(new BlockIq(jid, "unblock"));
        Message message = new Message(jid, Message.Type.chat);
        message.addExtension(new BlockExtension(BlockExtension.ELEMENT_UNBLOCK));
        send(message);
    }

    private static boolean send(Stanza stanza) {
        AbstractXMPPConnection connection = FlingApplication.getXmppConnection();
        // Not being authenticated counts as not sent, so callers can mark the message unsent or
        // queue the request.
        if (connection == null || !connection.isAuthenticated()) {
            return false;
        }
        try {
            connection.sendStanza(stanza);
            return true;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static ChatMessageDbModel newOwnMessage(String jid, int messageType) {
        ChatMessageDbModel message = new ChatMessageDbModel();
        message.setJid(jid);
        message.setMessageType(messageType);
        // Text and stickers keep media type 0; newFling overwrites it for flings.
        message.setflingMediaType(0);
        message.setSender(true);
        message.setNick(PreferenceUtils.getString(context, "userFirstName"));
        // Own messages are ordered by the local clock; received ones use the server's delay stamp
        // when there is one.
        message.setReceivedAt(new Date());
        return message;
    }

    private static ChatMessageDbModel newFling(String jid, String mediaType, String text, String url, String thumbnail, Double y) {
        ChatMessageDbModel message = newOwnMessage(jid, 1);
        message.setflingMediaType(mediaTypeCode(mediaType));
        message.setMessageBody(text);
        message.setUrl(url);
        message.setFlingThumbnailUrl(thumbnail);
        message.setFlingCaptionY(y);
        return message;
    }

    /**
     * "Image" is 1, "Video" 2, anything else (text) 0.
     */
    private static int mediaTypeCode(String mediaType) {
        // Calling equalsIgnoreCase on the literal also sends a null mediaType to 0; "video" gives
        // 2.
        if ("Image".equalsIgnoreCase(mediaType)) {
            return 1;
        } else if ("Video".equalsIgnoreCase(mediaType)) {
            return 2;
        }
        return 0;
    }

    private static String mediaTypeName(int code) {
        // The inverse of mediaTypeCode for the stanza: 1 gives Image, 2 Video, 0 or any other code
        // Text.
        return code == 1 ? "Image" : code == 2 ? "Video" : "Text";
    }

    /**
     * The stanza of an own message, with the user's name as nick.
     */
    private static Message toStanza(ChatMessageDbModel message) {
        Message stanza = new Message(message.getJid(), Message.Type.chat);
        // The nick is read from preferences at send time, not from the stored row, so a resend
        // carries the current name.
        stanza.addExtension(new Nick(PreferenceUtils.getString(context, "userFirstName")));
        // Each stanza carries exactly one payload chosen by messageType; any type other than 1 and
        // 2 goes out as a body.
        switch (message.getMessageType()) {
            case 1:
                stanza.addExtension(new FlingExtension(mediaTypeName(message.getflingMediaType()), message.getUrl(),
                        message.getMessageBody(), message.getFlingThumbnailUrl(), message.getFlingCaptionY(), null));
                // The reply goes out only if the public fling row is found in this chat; otherwise
                // the fling is sent without it.
                if (message.getReplyToFlingId() != null) {
                    List<ChatMessageDbModel> replied = ChatMessageDbModel.find(ChatMessageDbModel.class,
                            "JID = ? AND FLING_ID = ? AND IS_PUBLIC_FLING = ?", message.getJid(),
                            String.valueOf(message.getReplyToFlingId()), "1");
                    if (!replied.isEmpty()) {
                        ChatMessageDbModel publicFling = replied.get(0);
                        // Names the partner as the public fling's sender, matching the isSender
                        // false that sendThreadFling stores; on the partner's side onMessage
                        // compares it with the sender's jid and so stores the fling as their own.
                        stanza.addExtension(new ReplyExtension(String.valueOf(message.getReplyToFlingId()),
                                new FlingExtension(mediaTypeName(publicFling.getflingMediaType()), publicFling.getUrl(),
                                        publicFling.getMessageBody(), publicFling.getFlingThumbnailUrl(),
                                        publicFling.getFlingCaptionY(), message.getJid())));
                    }
                }
                break;
            case 2:
                stanza.addExtension(new StickerExtension(message.getUrl()));
                break;
            default:
                stanza.setBody(message.getMessageBody());
                break;
        }
        return stanza;
    }

    /**
     * The text a conversation shows for its last message.
     */
    private static String preview(ChatMessageDbModel message) {
        // The same fixed words go into both the conversation preview and the notification line.
        switch (message.getMessageType()) {
            case 1:
                return "Fling";
            case 2:
                return "Sticker";
            default:
                return message.getMessageBody();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Receiving

    /**
     * The message of a stanza: null when it carries none of the three kinds.
     */
    private static ChatMessageDbModel fromStanza(Message stanza, String jid, boolean isSender) {
        ChatMessageDbModel message = new ChatMessageDbModel();
        message.setJid(jid);
        message.setSender(isSender);
        message.setflingMediaType(0);
        // A stanza without a nick leaves it null; onMessage then fills it from the conversation or
        // from the jid.
        Nick nick = stanza.getExtension(Nick.ELEMENT_NAME, Nick.NAMESPACE);
        message.setNick(nick != null ? nick.getName() : null);
        DelayInformation delay = DelayInformation.from(stanza);
        // Delayed stanzas keep their server timestamp, the others take the time of receipt.
        message.setReceivedAt(delay != null ? delay.getStamp() : new Date());

        FlingExtension fling = stanza.getExtension(FlingExtension.ELEMENT, FlingExtension.NAMESPACE);
        StickerExtension sticker = stanza.getExtension(StickerExtension.ELEMENT, StickerExtension.NAMESPACE);
        // Checked in the order fling, sticker, body, so a stanza with both a fling and a body is
        // stored as a fling.
        if (fling != null) {
            message.setMessageType(1);
            message.setflingMediaType(mediaTypeCode(fling.getType()));
            message.setMessageBody(fling.getText());
            message.setUrl(fling.getUrl());
            message.setFlingThumbnailUrl(fling.getThumbnail());
            message.setFlingCaptionY(fling.getY());
            ReplyExtension reply = stanza.getExtension(ReplyExtension.ELEMENT, ReplyExtension.NAMESPACE);
            if (reply != null && reply.getInReplyToId() != null) {
                // The reply id must be numeric: Integer.valueOf turns "42" into 42.
                message.setReplyToFlingId(Integer.valueOf(reply.getInReplyToId()));
            }
        } else if (sticker != null) {
            message.setMessageType(2);
            message.setUrl(sticker.getUrl());
        } else if (stanza.getBody() != null) {
            message.setMessageType(0);
            message.setMessageBody(stanza.getBody());
        } else {
            return null;
        }
        return message;
    }

    static void onMessage(Message stanza) {
        // Archived copies are checked first; they are only collected for the page, never saved
        // here, delivered singly or notified.
        ArchivedMessage archived = stanza.getExtension(ArchivedMessage.ELEMENT, ArchivedMessage.NAMESPACE);
        if (archived != null) {
            onArchivedMessage(archived);
            return;
        }
        // Without a sender there is no partner jid to key the message by, so the stanza is
        // ignored.
        if (stanza.getFrom() == null) {
            return;
        }
        // The bare jid drops the resource, so messages from any of the partner's devices land in
        // one chat.
        String jid = XmppStringUtils.parseBareJid(stanza.getFrom());

        // Block notices are handled before any content and are not stored as messages.
        if (stanza.getExtension(BlockExtension.ELEMENT_BLOCK, BlockExtension.NAMESPACE) != null) {
            onBlocked(jid, true);
            return;
        } else if (stanza.getExtension(BlockExtension.ELEMENT_UNBLOCK, BlockExtension.NAMESPACE) != null) {
            onBlocked(jid, false);
            return;
        }

        ChatMessageDbModel message = fromStanza(stanza, jid, false);
        if (message == null) {
            return;
        }

        // The public fling answered is the user's own unless the partner says it is theirs.
        ReplyExtension reply = stanza.getExtension(ReplyExtension.ELEMENT, ReplyExtension.NAMESPACE);
        // Needs all three: a reply extension, the fling inside it, and the reply id that
        // fromStanza already parsed.
        if (reply != null && reply.getFling() != null && message.getReplyToFlingId() != null) {
            FlingExtension publicFling = reply.getFling();
            ChatMessageDbModel stored = savePublicFling(jid, publicFling.getType(), publicFling.getText(), publicFling.getUrl(),
                    publicFling.getThumbnail(), publicFling.getY(), !jid.equals(publicFling.getPublicFlingSender()),
                    message.getReplyToFlingId());
            // Delivered before the answer, so the listener gets them in the order they are shown.
            deliver(stored);
        }

        if (message.getNick() == null) {
            ConversationDbModel conversation = ConversationDbHelper.getConversation(jid);
            // Fallback nick: the conversation's first name, else the jid's local part, e.g.
            // "u42@host" gives "u42".
            message.setNick(conversation != null ? conversation.getUserFirstName() : jid.split("@")[0]);
        }
        // Saved before the conversation and the listener are told, so the listener receives a
        // stored row.
        message.save();
        // Computed once, so the conversation update and the notification decision agree.
        boolean open = isOpen(jid);
        ConversationDbHelper.onMessage(jid, message.getNick(), preview(message), open);
        deliver(message);
        if (!open) {
            // Flagged rows are what updateNotification lists; the line is fixed now, so a later
            // nick change does not alter it.
            message.setInNotification(true);
            message.setNotificationMessage(message.getNick() + ": " + preview(message));
            // A second save stores the flag and line set after the first one.
            message.save();
            updateNotification();
        }
    }

    private static void deliver(ChatMessageDbModel message) {
        ChatMessageListener listener = messageListener;
        if (listener != null && message.getJid().equals(messageListenerJid)) {
            listener.onMessageReceived(message);
        }
    }

    private static void onBlocked(String jid, boolean blocked) {
        ConversationDbHelper.setUserBlockedMe(jid, blocked);
        // The conversation flag is set for any partner, but the bus event is posted only when that
        // partner's chat holds the listener.
        if (jid.equals(messageListenerJid)) {
            FlingApplication.getBus().post(blocked ? new BlockedByUserEvent() : new UnblockedEvent());
        }
    }

    /**
     * An archived message: its partner is whoever of sender and receiver is not the user.
     */
    private static void onArchivedMessage(ArchivedMessage archived) {
        Stanza forwarded = archived.getForwarded().getForwardedPacket();
        // Only forwarded messages with a sender are used; any other forwarded stanza is dropped.
        if (!(forwarded instanceof Message) || forwarded.getFrom() == null) {
            return;
        }
        String from = XmppStringUtils.parseBareJid(forwarded.getFrom());
        // The user's own jid from preferences sets the direction: when from equals userJid the
        // user sent it, and the partner is the bare to jid.
        boolean isSender = from.equals(PreferenceUtils.getString(context, "userJid"));
        String jid = isSender ? XmppStringUtils.parseBareJid(forwarded.getTo()) : from;
        ChatMessageDbModel message = fromStanza((Message) forwarded, jid, isSender);
        if (message == null) {
            return;
        }
        // The forwarded wrapper's delay stamp, when present, replaces the time fromStanza set.
        if (archived.getForwarded().getDelayInformation() != null) {
            message.setReceivedAt(archived.getForwarded().getDelayInformation().getStamp());
        }
        // Shares its lock with the removal in onArchivePageEnd, since the map is a plain HashMap.
        synchronized (archivePages) {
            ArrayList<ChatMessageDbModel> page = archivePages.get(jid);
            if (page == null) {
                page = new ArrayList<>();
                archivePages.put(jid, page);
            }
            page.add(message);
        }
    }

    /**
     * The result of an archive request, whose id is the partner's jid: hands the collected page to
     * the open chat with the cursor of the next one ("eoa" when the archive has no more).
     */
    private static void onArchivePageEnd(RSMSet result) {
        // The archive request's stanza id is the partner's jid, which is how the result finds its
        // page.
        String jid = result.getStanzaId();
        if (jid == null) {
            return;
        }
        ArrayList<ChatMessageDbModel> page;
        synchronized (archivePages) {
            // Removing the entry lets the chat's next page start a fresh list.
            page = archivePages.remove(jid);
        }
        if (page == null) {
            // A result with no collected messages still reaches the listener, as an empty page.
            page = new ArrayList<>();
        }
        // An empty page or a missing last id ends paging: 20 messages with last "abc" give the
        // cursor "abc", while no messages give "eoa".
        String cursor = page.isEmpty() || result.getLast() == null ? "eoa" : result.getLast();

        ConversationDbModel conversation = ConversationDbHelper.getConversation(jid);
        if (conversation != null) {
            // The cursor is stored on the conversation even when no chat listens, so a later
            // request can resume from it.
            conversation.setArchiveLastMessageId(cursor);
            conversation.save();
        }
        ChatMessageListener listener = messageListener;
        if (listener != null && jid.equals(messageListenerJid)) {
            listener.onArchiveLoaded(cursor, page);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Notification

    /**
     * Shows the messages waiting in the notification: one chat opens that chat, several open the
     * conversations.
     */
    private static void updateNotification() {
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Oldest first, so the inbox lines read in arrival order and last is the newest message.
        List<ChatMessageDbModel> waiting = ChatMessageDbModel.find(ChatMessageDbModel.class, "IS_IN_NOTIFICATION = ?",
                new String[]{"1"}, null, "RECEIVED_AT", null);
        if (waiting.isEmpty()) {
            manager.cancel(CHAT_NOTIFICATION_ID);
            return;
        }
        // Only the set's size is used, to tell one chat from several.
        Set<String> jids = new LinkedHashSet<>();
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        for (ChatMessageDbModel message : waiting) {
            jids.add(message.getJid());
            style.addLine(message.getNotificationMessage());
        }
        ChatMessageDbModel last = waiting.get(waiting.size() - 1);

        Intent intent = new Intent();
        if (jids.size() == 1) {
            // The extras tell ChatActivity which chat to open and which name to show.
            intent.setClassName(context, "com.elrovex.fling.activities.ChatActivity");
            intent.putExtra("notification_nick", last.getNick());
            intent.putExtra("notification_chat_jid", last.getJid());
        } else {
            intent.setClassName(context, "com.elrovex.fling.activities.MainActivity");
            intent.putExtra("multiple_chats", true);
        }
        // NEW_TASK lets the activity start from the application context; CLEAR_TOP brings an
        // existing instance forward instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // each time, so a tap opens the latest target.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // One chat shows its newest line; several show a count, e.g. 3 waiting gives "3 " followed
        // by the plural string for 3.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(jids.size() == 1 ? last.getNotificationMessage()
                        : waiting.size() + " " + context.getResources().getQuantityString(R.plurals.new_messages, waiting.size()))
                .setNumber(waiting.size())
                .setStyle(style)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(contentIntent);
        manager.notify(CHAT_NOTIFICATION_ID, builder.build());
    }

    /**
     * Clears the notification flag of the waiting messages, of one chat or of all.
     */
    private static void clearNotification(String jid) {
        // null selects every waiting message; a jid limits the selection to that chat.
        List<ChatMessageDbModel> waiting = jid == null
                ? ChatMessageDbModel.find(ChatMessageDbModel.class, "IS_IN_NOTIFICATION = ?", "1")
                : ChatMessageDbModel.find(ChatMessageDbModel.class, "IS_IN_NOTIFICATION = ? AND JID = ?", "1", jid);
        for (ChatMessageDbModel message : waiting) {
            message.setInNotification(false);
            // Saved row by row, so updateNotification reads the cleared flags from the table.
            message.save();
        }
    }
}
