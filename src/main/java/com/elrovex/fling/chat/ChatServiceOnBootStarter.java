/*
 * Starts ChatService2 with a plain intent whenever a broadcast reaches it while ApiClient reports
 * a logged-in user; the intent's action is not checked, so any broadcast delivered here has this
 * effect.
 */
package com.elrovex.fling.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrovex.fling.network.ApiClient;

public class ChatServiceOnBootStarter extends BroadcastReceiver {

    public ChatServiceOnBootStarter() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logged-out users are ignored; otherwise ChatService2 is started.
        if (ApiClient.isLoggedIn()) {
            Intent service = new Intent(context, ChatService2.class);
            context.startService(service);
        }
    }
}
