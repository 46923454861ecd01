package com.elrovex.fling.utils;

import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.network.ApiClient;

/**
 * Work of the application's start: a signed-in user's chat service is started at once.
 */
public class AppInitializer {

    public static void init(FlingApplication application) {
        if (ApiClient.isLoggedIn()) {
            application.bindChatService();
        }
    }
}
