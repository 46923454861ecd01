package com.elrovex.fling.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.chat.ChatService2;
import com.elrovex.fling.db.EventBusRegistry;
import com.elrovex.fling.gcm.models.NotificationApsModel;
import com.elrovex.fling.gcm.models.NotificationModel;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.utils.ApiLevel;
import com.elrovex.fling.utils.MixpanelMessageHandler;

/**
 * Handles push intents on the IntentService worker thread, one intent at a time, so a slow branch
 * delays later pushes.
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // An intent with no extras skips all handling but still reaches the completion call at the
        // end.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                //ignore
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                //ignore
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String from = extras.getString("from_jid");
                String payload = extras.getString("payload");
                Gson gson = new Gson();

                // Nothing is handled while logged out; the intent is still completed below.
                if (ApiClient.isLoggedIn()) {
                    // Keys are tested in the order from_jid, payload, mp_message, so a push
                    // carrying several is handled only by the first one present.
                    if (from != null) {
                        //if it is xmpp message
                        Log.e("TAG", "Notification xmpp message: " + gson.fromJson(extras.getString("aps"), NotificationApsModel.class).getAlert());
                        // Binds only when ChatService2 is not already running.
                        if (!ApiLevel.isServiceRunning(ChatService2.class, this)) {
                            ((FlingApplication) getApplication()).bindChatService();
                        }
                    } else if (payload != null) {
                        NotificationModel model = gson.fromJson(payload, NotificationModel.class);

                        if (model != null) {
                            // A missing type counts as not "user_blocked"; user_blocked payloads
                            // are dropped.
                            if (model.getType() == null || !model.getType().equalsIgnoreCase("user_blocked")) {
                                // Payloads without an id trigger nothing.
                                if (model.getId() != null) {
                                    EventBusRegistry.register(this, new GcmIntentService$1(this));
                                }
                            }
                        }
                    } else if (extras.containsKey("mp_message")) {
                        String message = extras.getString("mp_message");
                        MixpanelMessageHandler.handleMessage(message, this);
                    }
                }
            }
        }
        // Runs after every branch, including ignored message types and empty extras, so each
        // delivered intent is completed once.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
