/*
 * Handles each Google Cloud Messaging push on IntentService's worker thread, one intent at a time.
 * Send-error and deleted messages are dropped. A regular message is acted on only while ApiClient
 * reports a signed-in user, and it is routed by which extra it carries. A from_jid extra leads to
 * binding the chat service, a payload is parsed with Gson into a NotificationModel that may
 * register a ReceivedFlingsCallback, and mp_message goes to MixpanelMessageHandler. The callback
 * adds received flings to a counter kept in preferences and may post a notification.
 */
package com.elrovex.fling.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.R;
import com.elrovex.fling.chat.ChatService2;
import com.elrovex.fling.db.EventBusRegistry;
import com.elrovex.fling.gcm.models.NotificationApsModel;
import com.elrovex.fling.gcm.models.NotificationModel;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.network.models.FlingsIndexResponseModel;
import com.elrovex.fling.utils.ApiLevel;
import com.elrovex.fling.utils.MixpanelMessageHandler;
import com.elrovex.fling.utils.NotificationUtils;
import com.elrovex.fling.utils.PreferenceUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GcmIntentService extends IntentService {

    /**
     * The name passed to IntentService labels its worker thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // getMessageType tells send errors and deletion notices apart from real messages.
        String messageType = gcm.getMessageType(intent);

        // An intent with no extras skips all handling but still reaches the completion call at the
        // end.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                //ignore
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                //ignore
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // The extras are tested in the order from_jid, payload, mp_message, and only the
                // first one present is handled, so a message with both from_jid and payload is
                // treated as chat.
                String from = extras.getString("from_jid");
                String payload = extras.getString("payload");
                Gson gson = new Gson();

                if (ApiClient.isLoggedIn()) {
                    // A chat push is only logged, with the alert parsed from the aps extra; the
                    // handler then makes sure ChatService2 gets bound when it is not already
                    // running.
                    if (from != null) {
                        //if it is xmpp message
                        Log.e("TAG", "Notification xmpp message: " + gson.fromJson(extras.getString("aps"), NotificationApsModel.class).getAlert());
                        if (!ApiLevel.isServiceRunning(ChatService2.class, this)) {
                            ((FlingApplication) getApplication()).bindChatService();
                        }
                    } else if (payload != null) {
                        // Gson returns null for an empty payload string, hence the null check
                        // below.
                        NotificationModel model = gson.fromJson(payload, NotificationModel.class);

                        if (model != null) {
                            // A missing type counts as not blocked. Only a type equal to
                            // user_blocked, in any letter case, is skipped, and the callback is
                            // registered only when an id is present.
                            if (model.getType() == null || !model.getType().equalsIgnoreCase("user_blocked")) {
                                if (model.getId() != null) {
                                    EventBusRegistry.register(this, new ReceivedFlingsCallback(this));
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
        // Reached on every path, including ignored message types and signed-out users, so each
        // delivered intent is completed.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Retrofit callback for a flings listing; it holds the service for preferences and strings,
     * and it ignores failures.
     */
    private static class ReceivedFlingsCallback implements Callback<FlingsIndexResponseModel> {
        final GcmIntentService service;

        ReceivedFlingsCallback(GcmIntentService service) {
            this.service = service;
        }

        @Override
        public void success(FlingsIndexResponseModel flingsIndexResponseModel, Response response) {
            notifyReceivedFlings(flingsIndexResponseModel, response);
        }

        @Override
        public void failure(RetrofitError error) {
        }

        public void notifyReceivedFlings(FlingsIndexResponseModel data, Response response) {
            if (data != null) {
                // Example: a stored received_counter of 3 and a response with 2 flings give a
                // counter of 5 and the you_received_msg text followed by 5, a space and the plural
                // of flings for 5. The counter is saved even when no notification is shown.
                int counter = PreferenceUtils.getInt(service, "received_counter");
                counter += data.getFlings().size();
                String str = service.getString(R.string.you_received_msg) + counter + " " + FlingApplication.getAppContext().getResources().getQuantityString(R.plurals.flings, counter);
                PreferenceUtils.putInt(service, "received_counter", counter);
                // A notification needs both the public_fling_notifications preference and at least
                // one fling in this response.
                if (PreferenceUtils.getBoolean(service, "public_fling_notifications")) {
                    if (data.getFlings().size() > 0) {
                        NotificationUtils.showNotification(str, service);
                    }
                }
            }
        }
    }
}
