package com.elrovex.fling.app.events;

/**
 * This gets triggered when an xmpp notification message is received.
 */
public class NewXmppNotificationArrived {

    /**
     * Posted by XMPPService when an unparsable stanza is a notification message.
     */
    public NewXmppNotificationArrived() {
    }
}
