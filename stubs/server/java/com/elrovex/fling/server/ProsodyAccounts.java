/*
 * Part of the replacement of the app's REST backend (tests and local runs): keeps the accounts of the
 * stand-in XMPP server (prosody, started by stubs/xmpp/start.sh) in step with the REST users, through
 * prosodyctl with the same configuration and work directory.
 */
package com.elrovex.fling.server;

import java.io.File;
import java.io.IOException;

public class ProsodyAccounts implements XmppAccounts {

    private final File config = new File("stubs/xmpp/prosody.cfg.lua").getAbsoluteFile();
    private final File dir = new File("target/xmpp").getAbsoluteFile();

    @Override
    public void createOrUpdate(String username, String password) {
        // register creates the account or sets the password of an existing one.
        ProcessBuilder pb = new ProcessBuilder("prosodyctl", "--config", config.getPath(), "register", username, Store.XMPP_DOMAIN, password)
                .redirectErrorStream(true).redirectOutput(new File(dir, "prosodyctl.log"));
        pb.environment().put("FLING_XMPP_DIR", dir.getPath());
        try {
            if (pb.start().waitFor() != 0) {
                throw new IllegalStateException("prosodyctl register failed for " + username);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
