/*
 * Carries a sticker URL as a chat message extension and writes it as a sticker element in its own
 * namespace with a single url child; the URL is only read after construction.
 */
package com.elrovex.fling.chat.sticker;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A sticker sent in a chat: only the sticker's URL, e.g. <sticker
 * xmlns='superfling.com/xmpp-sticker'><url>...</url></sticker>.
 */
public class StickerExtension implements ExtensionElement {

	public static final String ELEMENT = "sticker";
	public static final String NAMESPACE = "superfling.com/xmpp-sticker";

	private final String url;

	public StickerExtension(String url) {

		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public XmlStringBuilder toXML() {

		// Passing this gives the builder the element name and namespace for the opening tag.
		XmlStringBuilder xml = new XmlStringBuilder(this);

		xml.rightAngleBracket();

		xml.element("url", url);

		xml.closeElement(this);

		return xml;
	}
}
