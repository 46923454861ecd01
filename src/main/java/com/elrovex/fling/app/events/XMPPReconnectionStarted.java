package com.elrovex.fling.app.events;

/**
 * Notifies that the {@link com.elrovex.fling.app.services.XMPPService} is re-establishing its connection to the server.
 */
public class XMPPReconnectionStarted {

}
