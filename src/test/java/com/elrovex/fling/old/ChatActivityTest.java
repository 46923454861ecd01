/*
 * Robolectric tests drive the older chat screen for Ann against a local XMPP server, while a
 * second plain connection plays Bob's phone. Setup creates both users, seeds one message from Bob
 * on the server, syncs it, logs in the chat service and only then connects Bob. Teardown
 * disconnects Bob, closes the screen if a test opened one, then ends the chat service and the
 * process. Bob's listener queues each stanza he receives into bobGot, and bobGets takes them one
 * at a time, so each test expects stanzas in the order the screen sent them.
 */
package com.elrovex.fling.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elrovex.fling.AppRun;
import com.elrovex.fling.R;
import com.elrovex.fling.activities.ChatActivity;
import com.elrovex.fling.activities.PrivateReplyActivity;
import com.elrovex.fling.activities.SendTextFlingActivity;
import com.elrovex.fling.activities.StickerTag;
import com.elrovex.fling.chat.fling.FlingExtension;
import com.elrovex.fling.chat.sticker.StickerExtension;
import com.elrovex.fling.db.ConversationDbHelper;
import com.elrovex.fling.db.models.ChatMessageDbModel;
import com.elrovex.fling.features.chat.BlockExtension;
import com.elrovex.fling.server.FlingServer;
import com.elrovex.fling.server.Store;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.nick.packet.Nick;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The older version's chat screen over ChatService2, against the XMPP server; Bob on a phone of his own. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FlingServer server;
    private Store.User me, bob;
    private XMPPTCPConnection bobsPhone;
    /**
     * Filled on Smack's listener thread and drained on the test thread, so a blocking queue
     * carries stanzas between the two.
     */
    private final LinkedBlockingQueue<Message> bobGot = new LinkedBlockingQueue<>();
    /**
     * Stays null unless a test calls open, which is why end checks it before running the lifecycle
     * down.
     */
    private ActivityController<ChatActivity> screen;

    /** Ann signed in, her conversation with Bob synced, her chat service logged in; Bob online. */
    @Before
    public void signIn() throws Exception {
        server = AppRun.server();
        me = OldApp.signIn(server, "ann@example.com", "Ann");
        bob = server.store.createUser("bob@example.com", "secret2", "Bob", "bob", "1990-01-01", "male");
        // Stored on the server before the sync, so the chat already has history from Bob when
        // Ann's service starts.
        server.store.addMessage(null, bob, me, "hey Ann", null);
        // Any I/O exception during the sync fails setup before the chat service is started.
        assertEquals(0, OldApp.sync().stats.numIoExceptions);
        OldApp.startChat();
        bobsPhone = OldApp.phone(server, bob, stanza -> bobGot.add((Message) stanza));
    }

    @After
    public void end() throws Exception {
        bobsPhone.disconnect();
        if (screen != null) {
            // Runs the lifecycle down in order so the activity is destroyed before its chat
            // service is ended.
            screen.pause().stop().destroy();
        }
        OldApp.endChat();
        AppRun.endProcess();
    }

    private void bobSays(String body) throws Exception {
        // Addressed to Ann's bare JID with type chat and a Nick of "Bob", so the app sees a named
        // chat message from Bob.
        Message m = new Message(me.jid, body);
        m.setType(Message.Type.chat);
        m.addExtension(new Nick("Bob"));
        bobsPhone.sendStanza(m);
    }

    private Message bobGets() throws Exception {
        // Returns null after ten seconds with nothing queued, which the next line turns into a
        // failure with a readable message.
        Message m = bobGot.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing reached Bob", m);
        return m;
    }

    private ChatActivity open() {
        // The extras name the buddy and his JID; setup runs create, start and resume, so the
        // returned screen is live.
        screen = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("chatBuddy", "Bob").putExtra("chat_jid", bob.jid)).setup();
        return screen.get();
    }

    /**
     * Depth-first search returning the first view, this one or a descendant, whose tag is a
     * StickerTag, or null if none has one.
     */
    private static View sticker(View view) {
        if (view.getTag() instanceof StickerTag) {
            return view;
        }
        // The instanceof check sits in the loop condition, so a leaf view skips the loop and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = sticker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A message received while the chat is closed is notified, and history when it opens; text and a sticker reach Bob; his answer shows live (sticker panel closed). */
    @Test
    public void historyTextStickerAndLiveAnswer() throws Exception {
        // No chat screen is open yet, so this message should raise a notification instead of
        // showing in a list.
        bobSays("are you there?");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.idleUntil(() -> shadowOf(notifications).size() == 1);
        // Only the message that just arrived is in this table; the synced greeting is not, as the
        // final count of 4 also shows.
        assertEquals(1, ChatMessageDbModel.count(ChatMessageDbModel.class, null, null));
        ChatActivity chat = open();
        ListView list = chat.findViewById(R.id.listViewChat);
        // The screen loads history asynchronously, so the test keeps idling until the text
        // appears.
        AppRun.idleUntil(() -> AppRun.visibleTexts(list).contains("are you there?"));

        ((EditText) chat.findViewById(R.id.editTextChatMessage)).setText("yes Bob");
        chat.findViewById(R.id.imageButtonSend).performClick();
        Message text = bobGets();
        assertEquals("yes Bob", text.getBody());
        // The outgoing message carries Ann's name in a Nick extension.
        assertEquals("Ann", ((Nick) text.getExtension(Nick.ELEMENT_NAME, Nick.NAMESPACE)).getName());

        // a tap after the posted work of the last one (ButterKnife drops taps until then)
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.imageButtonAddSticker).performClick();
        // Lets the sticker popup lay out its content before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is read from the private stickersPopup field, and the first sticker view found
        // in it is tapped.
        sticker(ReflectionHelpers.<PopupWindow>getField(chat, "stickersPopup").getContentView()).performClick();
        StickerExtension sent = bobGets().getExtension(StickerExtension.ELEMENT, StickerExtension.NAMESPACE);
        // The first sticker found is expected to carry the first entry of the screen's emojiUrls
        // table.
        assertEquals(ReflectionHelpers.<String[]>getStaticField(ChatActivity.class, "emojiUrls")[0], sent.getUrl());

        // With the sticker panel open, back is expected to close only the panel, since the chat
        // list is still read afterwards.
        chat.onBackPressed();
        bobSays("good");
        AppRun.idleUntil(() -> {
            // Each check advances the clock 200 ms, so delayed work on the main thread gets to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return AppRun.visibleTexts(list).contains("good");
        });
        // Four rows: the question from Bob, Ann's text, her sticker and Bob's answer.
        assertEquals(4, ChatMessageDbModel.count(ChatMessageDbModel.class, null, null));
    }

    /** Messages of the chat that Ann's other phone exchanged (kept only in the server's archive) show when the chat opens. */
    @Test
    public void historyFromTheServerArchive() throws Exception {
        LinkedBlockingQueue<Message> tabletGot = new LinkedBlockingQueue<>();
        // A second connection logged in as Ann herself, standing in for her other device.
        XMPPTCPConnection tablet = OldApp.phone(server, me, stanza -> tabletGot.add((Message) stanza));
        // Goes straight from the tablet connection to Bob, so the app's own service never stores
        // it.
        tablet.sendStanza(new Message(bob.jid, "sent from my tablet"));
        assertEquals("sent from my tablet", bobGets().getBody());
        // Sent to the tablet's full JID, so only that connection receives it.
        bobsPhone.sendStanza(new Message(tablet.getUser(), "got it on your tablet"));
        assertNotNull(tabletGot.poll(10, TimeUnit.SECONDS));
        tablet.disconnect();
        // Neither message is in the local table, so anything the screen shows must come from the
        // server's archive.
        assertEquals(0, ChatMessageDbModel.count(ChatMessageDbModel.class, null, null));

        ChatActivity chat = open();
        ListView list = chat.findViewById(R.id.listViewChat);
        AppRun.idleUntil(() -> AppRun.visibleTexts(list).containsAll(Arrays.asList("sent from my tablet", "got it on your tablet")));
        // the next archive page, asked once these show, is the archive's end: the spinner goes
        AppRun.idleUntil(() -> !list.findViewById(R.id.progressBar).isShown());
    }

    /**
     * Idles first so that earlier posted work has run and the tap is not dropped; the same button
     * both blocks and unblocks.
     */
    private void confirmBlockButton(ChatActivity chat) {
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.imageButtonBlock).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Block tells Bob, blocks him on the server and on the XMPP server (his messages are dropped); unblock undoes it. */
    @Test
    public void blockAndUnblock() throws Exception {
        ChatActivity chat = open();
        confirmBlockButton(chat);
        // The first stanza Bob receives must carry the block element.
        assertNotNull(bobGets().getExtension(BlockExtension.ELEMENT_BLOCK, BlockExtension.NAMESPACE));
        AppRun.idleUntil(() -> server.store.blocked(me.id, bob.id));
        AppRun.idleUntil(() -> !chat.findViewById(R.id.editTextChatMessage).isEnabled());
        // Sent while Ann blocks Bob; the last assertion checks that it never shows.
        bobSays("blocked?");

        // The second press on the same button unblocks.
        confirmBlockButton(chat);
        assertNotNull(bobGets().getExtension(BlockExtension.ELEMENT_UNBLOCK, BlockExtension.NAMESPACE));
        AppRun.idleUntil(() -> !server.store.blocked(me.id, bob.id) && chat.findViewById(R.id.editTextChatMessage).isEnabled());
        bobSays("unblocked");
        ListView list = chat.findViewById(R.id.listViewChat);
        // Messages are delivered in order, so once "unblocked" shows, "blocked?" would already be
        // there if the server had passed it on.
        AppRun.idleUntil(() -> AppRun.visibleTexts(list).contains("unblocked"));
        assertFalse(AppRun.visibleTexts(list).contains("blocked?"));
    }

    /** The fling button opens the reply screen; its text page sends a text fling: Bob gets it, the chat shows it. */
    @Test
    public void replyWithATextFling() throws Exception {
        ChatActivity chat = open();
        chat.findViewById(R.id.imageButtonAddFling).performClick();
        // Robolectric records the started activity instead of launching it, so the reply screen is
        // built from the recorded intent.
        PrivateReplyActivity reply = Robolectric.buildActivity(PrivateReplyActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the text fling option on the reply screen.
        reply.findViewById(R.id.backgroundTextFlingSend).performClick();
        // Advances the clock a second before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SendTextFlingActivity send = Robolectric.buildActivity(SendTextFlingActivity.class, shadowOf(reply).getNextStartedActivity()).setup().get();
        ((EditText) send.findViewById(R.id.editTextTextFlingToSend)).setText("a fling for Bob");
        // Sending happens on an upward drag of the send button, not on a tap.
        SendFlingTest.dragUp(send.findViewById(R.id.buttonSendFling));

        FlingExtension fling = bobGets().getExtension(FlingExtension.ELEMENT, FlingExtension.NAMESPACE);
        // The fling extension Bob gets names its type "Text" and carries the typed text.
        assertEquals("Text", fling.getType());
        assertEquals("a fling for Bob", fling.getText());
        ListView list = chat.findViewById(R.id.listViewChat);
        // The same fling also shows in Ann's chat list, which is still open behind the reply
        // screens.
        AppRun.idleUntil(() -> AppRun.visibleTexts(list).contains("a fling for Bob"));
    }
}
