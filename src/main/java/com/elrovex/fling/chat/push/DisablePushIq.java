/*
 * Builds a disable IQ in the p1:push namespace whose child element is written empty, with no
 * content.
 */
package com.elrovex.fling.chat.push;

import org.jivesoftware.smack.packet.IQ;

public class DisablePushIq extends IQ {

	public DisablePushIq() {

		super("disable", "p1:push");
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

		xml.setEmptyElement();

		return xml;
	}
}
