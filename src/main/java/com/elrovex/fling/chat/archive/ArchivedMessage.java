package com.elrovex.fling.chat.archive;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.forward.packet.Forwarded;

/**
 * One message of an archive page: the archived stanza forwarded inside <result
 * xmlns='urn:xmpp:mam:tmp' id='...'>, where id is the message's archive id, used as the cursor
 * of the next page.
 */
public class ArchivedMessage implements ExtensionElement {

	public static final String ELEMENT = "result";
	public static final String NAMESPACE = "urn:xmpp:mam:tmp";

	private final Forwarded forwarded;
	private final String id;

	public ArchivedMessage(Forwarded forwarded, String id) {

		this.forwarded = forwarded;

		this.id = id;
	}

	public Forwarded getForwarded() {
		return forwarded;
	}

	public String getId() {
		return id;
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

		xml.optAttribute("id", id);

		xml.rightAngleBracket();

		xml.append(forwarded.toXML());

		xml.closeElement(this);

		return xml;
	}
}
