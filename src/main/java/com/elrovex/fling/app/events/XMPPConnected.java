package com.elrovex.fling.app.events;

/**
 * Notifies that the {@link com.elrovex.fling.app.services.XMPPService} has successfully connected to the server.
 */
public class XMPPConnected {

}
