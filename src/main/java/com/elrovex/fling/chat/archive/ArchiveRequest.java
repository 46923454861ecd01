/*
 * Builds a query IQ in the urn:xmpp:mam:tmp namespace that asks for archived messages exchanged
 * with one JID, paged through a result-set-management set of at most 25 items after a given id.
 */
package com.elrovex.fling.chat.archive;

import org.jivesoftware.smack.packet.IQ;

public class ArchiveRequest extends IQ {

	private String afterId;
	private String withJid;

	public ArchiveRequest(String afterId, String withJid) {

		super("query", "urn:xmpp:mam:tmp");

		this.afterId = afterId;

		this.withJid = withJid;

		// The stanza id is the peer JID itself rather than a generated one.
		setPacketID(withJid);
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

		xml.rightAngelBracket();

		xml.openElement("with");

		xml.append(withJid);

		xml.closeElement("with");

		xml.halfOpenElement("set");

		xml.xmlnsAttribute("http://jabber.org/protocol/rsm");

		xml.rightAngelBracket();

		// optElement writes nothing for a null afterId, so the first page has no after element.
		xml.optElement("after", afterId);

		xml.optElement("after", (String) null);

		xml.optElement("max", "25");

		xml.closeElement("set");

		return xml;
	}
}
