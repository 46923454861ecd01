package com.elrovex.fling.chat.push;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class DisablePushIq extends IQ {

	public DisablePushIq() {

		super();
	}

	@Override
	public CharSequence getChildElementXML() {

		XmlStringBuilder xml = new XmlStringBuilder();

		// Yields <disable xmlns='p1:push'/> with no children.
		xml.halfOpenElement("disable");

		xml.xmlnsAttribute("p1:push");

		xml.closeEmptyElement();

		return xml;
	}
}
