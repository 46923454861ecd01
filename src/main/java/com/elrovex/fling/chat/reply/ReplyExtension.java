package com.elrovex.fling.chat.reply;

import com.elrovex.fling.chat.fling.FlingExtension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Marks a fling as a reply to a public fling: in_reply_to_id holds the public fling's id and the
 * embedded fling describes that public fling, so the thread can show it above the reply.
 */
public class ReplyExtension implements ExtensionElement {

	public static final String ELEMENT = "reply";
	public static final String NAMESPACE = "superfling.com/xmpp-reply";

	private final String inReplyToId;
	private final FlingExtension fling;

	public ReplyExtension(String inReplyToId, FlingExtension fling) {

		this.inReplyToId = inReplyToId;

		this.fling = fling;
	}

	public String getInReplyToId() {
		return inReplyToId;
	}

	public FlingExtension getFling() {
		return fling;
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

		xml.optAttribute("in_reply_to_id", inReplyToId);

		xml.rightAngleBracket();

		xml.append(fling.toXML());

		xml.closeElement(this);

		return xml;
	}
}
