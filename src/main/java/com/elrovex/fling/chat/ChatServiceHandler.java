package com.elrovex.fling.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrovex.fling.FlingApplication;

/**
 * Runs the chat service's lifecycle work on its background thread. arg2 selects the action: 0
 * start (build the connection and connect), 2 destroy (disconnect and end the thread), 3 schedule
 * the end of the service, 4 cancel that end.
 */
public class ChatServiceHandler extends Handler {

    /**
     * How long the service keeps running after the last screen let it go: 10 minutes.
     */
    private static final long END_DELAY = 10 * 60 * 1000;

    private final ChatService2 service;

    private final Runnable endService = new Runnable() {
        @Override
        public void run() {
            service.stopSelf();
        }
    };

    public ChatServiceHandler(ChatService2 service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg2) {
            case 0:
                service.initSmack2(service, service);
                FlingApplication.setXmppConnection(service.getConnection());
                if (service.getConnection() != null && !service.getConnection().isConnected()) {
                    ChatConnection.connect();
                }
                break;
            case 2:
                removeCallbacks(endService);
                service.disconnect();
                ChatConnection.onDisconnected();
                getLooper().quit();
                break;
            case 3:
                removeCallbacks(endService);
                postDelayed(endService, END_DELAY);
                break;
            case 4:
                removeCallbacks(endService);
                break;
        }
    }
}
