/*
 * Part of the replacement of the app's REST backend (tests and local runs): the hook that keeps
 * the XMPP server's accounts in step with the REST users. The XMPP password of a user is the
 * access token the REST server issued last, so the server calls this whenever it issues a token.
 */
package com.elrovex.fling.server;

public interface XmppAccounts {

    /** The hook that does nothing, used until an XMPP server is plugged in. */
    XmppAccounts NONE = new XmppAccounts() { };

    /** Creates the account {@code username@domain}, or sets its password if it exists. */
    default void createOrUpdate(String username, String password) {
    }
}
