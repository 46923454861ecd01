/*
 * Smack parsing provider tied to one action: each parse leaves the parser untouched and returns a
 * new BlockExtension with the action fixed at construction, so block and unblock each need their
 * own instance.
 */
package com.elrovex.fling.features.chat;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BlockProvider extends ExtensionElementProvider {
    private final String mAction;

    /**
     * Uses the same block/unblock check as BlockExtension, so a bad action fails when the provider
     * is built rather than on the first parse.
     */
    public BlockProvider(String action) {
        if (!action.equals(BlockExtension.ELEMENT_BLOCK) && !action.equals(BlockExtension.ELEMENT_UNBLOCK))
            throw new IllegalArgumentException();

        mAction = action;
    }

    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return new BlockExtension(mAction);
    }
}
