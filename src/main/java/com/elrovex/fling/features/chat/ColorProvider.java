/*
 * Smack provider for the color element: parse reads nothing from the parser and returns a new
 * ColorExtension holding an empty colour string on every call.
 */
package com.elrovex.fling.features.chat;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ColorProvider extends ExtensionElementProvider {
    public ColorProvider() {

    }

    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return new ColorExtension("");
    }
}
