/*
 * Builds a set-type IQ whose child element, named block or unblock in the urn:xmpp:blocking
 * namespace, holds one item naming the target JID.
 */
package com.elrovex.fling.chat.block;

import org.jivesoftware.smack.packet.IQ;

public class BlockIq extends IQ {

	private String targetJid;
	private String action;

	public BlockIq(String targetJid, String action) {

		super(action, "urn:xmpp:blocking");

		this.targetJid = targetJid;

		setType(Type.set);

		// Only block or unblock are accepted, because the action also names the child element.
		if (action.equals("block") || action.equals("unblock")) {

			this.action = action;
		}
		else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

		xml.rightAngelBracket();

		xml.halfOpenElement("item");

		xml.attribute("jid", targetJid);

		xml.closeEmptyElement();

		return xml;
	}
}
