package com.elrovex.fling.chat.archive;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class ArchiveRequest extends IQ {

	private String afterId;
	private String withJid;

	public ArchiveRequest(String afterId, String withJid) {

		this.afterId = afterId;

		this.withJid = withJid;

		// The packet ID is the peer JID, not a generated one.
		setPacketID(withJid);
	}

	@Override
	public CharSequence getChildElementXML() {

		XmlStringBuilder xml = new XmlStringBuilder();

		// The request nests a result-set block, e.g. <query
		// xmlns='urn:xmpp:mam:tmp'><with>jid</with><set
		// ...><after>id</after><max>25</max></set></query>.
		xml.halfOpenElement("query");

		xml.xmlnsAttribute("urn:xmpp:mam:tmp");

		xml.rightAngelBracket();

		xml.openElement("with");

		xml.append(withJid);

		xml.closeElement("with");

		xml.halfOpenElement("set");

		xml.xmlnsAttribute("http://jabber.org/protocol/rsm");

		xml.rightAngelBracket();

		// A null afterId omits the element, so the page starts at the beginning of the archive.
		xml.optElement("after", afterId);

		xml.optElement("after", (String) null);

		// Each page holds at most 25 messages.
		xml.optElement("max", "25");

		xml.closeElement("set");

		xml.closeElement("query");

		return xml;
	}
}
