package com.elrovex.fling.app.events;

/**
 * Notifies the XMPPService that the network connection should be reported as "not connected".
 */
public class InternetConnectionLost {

}
