/*
 * Extends Smack's TCP connection with notifyPingError. It shuts the connection down immediately
 * and then reports a PingErrorException to the listeners registered for error closes.
 */
package com.elrovex.fling.features.chat.modifications;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

public class XMPPTCPConnection extends org.jivesoftware.smack.tcp.XMPPTCPConnection
{
    public XMPPTCPConnection(XMPPTCPConnectionConfiguration config)
    {
        super(config);
    }

    public XMPPTCPConnection(CharSequence jid, String password)
    {
        super(jid, password);
    }

    public XMPPTCPConnection(CharSequence username, String password, String serviceName)
    {
        super(username, password, serviceName);
    }

    public void notifyPingError()
    {
        // Shutting down first means the listeners are told about an error on a connection that is
        // already closed.
        instantShutdown();
        callConnectionClosedOnErrorListener(new PingErrorException());
    }

    private class PingErrorException extends SmackException
    {
        public PingErrorException()
        {
            super("Ping error disconnecting connection");
        }
    }
}
