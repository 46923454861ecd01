/*
 * Represents a Smack packet extension that is an empty element named after the action itself,
 * either block or unblock, in one fixed namespace; isBlocked reports which of the two it is.
 */
package com.elrovex.fling.features.chat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class BlockExtension implements ExtensionElement {
    public static final String NAMESPACE = "http://superfling.com/protocol/xmpp-blocking";
    public static final String ELEMENT_BLOCK = "block";
    public static final String ELEMENT_UNBLOCK = "unblock";

    private String mAction;

    /**
     * Any other action throws IllegalArgumentException, and a null one fails in the equals call,
     * so the element name is always one of the two constants.
     */
    public BlockExtension(String action) {
        if (!action.equals(ELEMENT_BLOCK) && !action.equals(ELEMENT_UNBLOCK))
            throw new IllegalArgumentException();

        mAction = action;
    }

    public boolean isBlocked() {
        return mAction.equals(ELEMENT_BLOCK);
    }

    @Override
    public String getElementName() {
        return mAction;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder();
        // Writes a self-closing element with only its namespace attribute; for example, action
        // "unblock" yields an empty unblock element.
        xml.halfOpenElement(mAction);
        xml.xmlnsAttribute(NAMESPACE);
        xml.closeEmptyElement();
        return xml;
    }
}
