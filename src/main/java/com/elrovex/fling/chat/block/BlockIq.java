package com.elrovex.fling.chat.block;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class BlockIq extends IQ {

	private String targetJid;
	private String action;

	public BlockIq(String targetJid, String action) {

		this.targetJid = targetJid;

		setType(Type.SET);

		// Only "block" and "unblock" are accepted, because action becomes the element name. A null
		// action throws NullPointerException.
		if (action.equals("block") || action.equals("unblock")) {

			this.action = action;
		}
		else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public CharSequence getChildElementXML() {

		XmlStringBuilder xml = new XmlStringBuilder();

		// Yields e.g. <block xmlns='urn:xmpp:blocking'><item jid='target'/></block>.
		xml.halfOpenElement(action);

		xml.xmlnsAttribute("urn:xmpp:blocking");

		xml.rightAngelBracket();

		xml.halfOpenElement("item");

		xml.attribute("jid", targetJid);

		xml.closeEmptyElement();

		xml.closeElement(action);

		return xml;
	}
}
