package com.elrovex.fling.app.events;

/**
 * Notifies the XMPPService to re-establish its connection that has been reported as "not connected".
 */
public class InternetConnectionEstablished {

}
