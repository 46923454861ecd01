package com.elrovex.fling.chat.fling;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A fling sent in a chat thread: its media type, media URL, caption text, thumbnail, caption
 * position and, for a public fling shown in a thread, its sender. FlingProvider reads it back.
 */
public class FlingExtension implements ExtensionElement {

	public static final String ELEMENT = "fling";
	public static final String NAMESPACE = "superfling.com/xmpp-fling";

	private final String type;
	private final String url;
	private final String text;
	private final String thumbnail;
	private final Double y;
	private final String publicFlingSender;

	public FlingExtension(String type, String url, String text, String thumbnail, Double y, String publicFlingSender) {

		this.type = type;

		this.url = url;

		this.text = text;

		this.thumbnail = thumbnail;

		this.y = y;

		this.publicFlingSender = publicFlingSender;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getText() {
		return text;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public Double getY() {
		return y;
	}

	public String getPublicFlingSender() {
		return publicFlingSender;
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

		XmlStringBuilder xml = new XmlStringBuilder(this);

		xml.rightAngleBracket();

		xml.element("type", type);

		xml.optElement("url", url);

		// A null y is written as "null", which FlingProvider reads back as 0.
		xml.element("y", String.valueOf(y));

		xml.optElement("thumbnail", thumbnail);

		xml.optElement("text", text);

		xml.optElement("publicFlingSender", publicFlingSender);

		xml.closeElement(this);

		return xml;
	}
}
