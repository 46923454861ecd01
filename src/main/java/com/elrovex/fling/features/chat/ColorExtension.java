/*
 * Smack extension element that carries a colour value as the text of a color element in a fixed
 * namespace.
 */
package com.elrovex.fling.features.chat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class ColorExtension implements ExtensionElement {
    private static final String NAMESPACE = "http://superfling.com/protocol/xmpp-color";
    private static final String ELEMENT_NAME = "color";

    private final String color;

    public ColorExtension(String color) {
        this.color = color;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder();
        // Writes the namespace attribute, then the colour text exactly as it was passed in, then a
        // matching close tag; for example, a colour of "red" puts red between the tags.
        xml.halfOpenElement(ELEMENT_NAME)
                .xmlnsAttribute(NAMESPACE)
                .rightAngleBracket()
                .append(color)
                .closeElement(ELEMENT_NAME);
        return xml;
    }
}
