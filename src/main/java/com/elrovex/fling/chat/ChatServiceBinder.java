package com.elrovex.fling.chat;

import android.os.Binder;

/**
 * Hands the bound chat service to the application.
 */
public class ChatServiceBinder extends Binder {

    private final ChatService2 service;

    public ChatServiceBinder(ChatService2 service) {
        this.service = service;
    }

    public ChatService2 getService() {
        return service;
    }
}
