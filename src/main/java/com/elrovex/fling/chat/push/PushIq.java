/*
 * Builds a push IQ in the p1:push namespace that sets up server-side push: keepalive and session
 * limits, how message bodies are sent, an optional status, an offline flag, the notification id
 * and the app id. The constructor only stores the values, and getIQChildElementBuilder writes them
 * as child elements in a fixed order.
 */
package com.elrovex.fling.chat.push;

import org.jivesoftware.smack.packet.IQ;

public class PushIq extends IQ {

	private int keepAliveMax;
	private int sessionDuration;
	private String sendAction;
	private boolean groupchat;
	private String bodyFrom;

	private String statusType;
	private String statusText;

	private boolean offline = false;

	private String notificationId;
	private String appId;

	public PushIq(int keepAliveMax, int sessionDuration, String sendAction, boolean groupchat, String bodyFrom, String statusType, String statusText,
			boolean offline, String notificationId, String appId) {

		super("push", "p1:push");

		this.keepAliveMax = keepAliveMax;

		this.sessionDuration = sessionDuration;

		this.sendAction = sendAction;

		this.groupchat = groupchat;

		this.bodyFrom = bodyFrom;

		this.statusType = statusType;

		this.statusText = statusText;

		this.offline = offline;

		this.notificationId = notificationId;

		this.appId = appId;
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

		xml.rightAngelBracket();

		xml.halfOpenElement("keepalive");

		// Ints and booleans become text by string concatenation, so keepAliveMax 30 gives max="30"
		// and groupchat true gives "true".
		xml.attribute("max", "" + keepAliveMax);

		xml.closeEmptyElement();

		xml.halfOpenElement("session");

		xml.attribute("duration", "" + sessionDuration);

		xml.closeEmptyElement();

		xml.halfOpenElement("body");

		xml.attribute("send", sendAction);

		xml.attribute("groupchat", "" + groupchat);

		xml.attribute("from", bodyFrom);

		xml.closeEmptyElement();

		// The status element is written only when statusType is set, and statusText is escaped
		// because it is element text.
		if (statusType != null) {

			xml.halfOpenElement("status");

			xml.attribute("type", statusType);

			xml.rightAngelBracket();

			xml.escape(statusText);

			xml.closeElement("status");
		}

		xml.openElement("offline");

		xml.append("" + offline);

		xml.closeElement("offline");

		xml.openElement("notification");

		xml.openElement("type");

		// The notification type is always the literal gcm, whatever the arguments.
		xml.append("gcm");

		xml.closeElement("type");

		xml.openElement("id");

		xml.append(notificationId);

		xml.closeElement("id");

		xml.closeElement("notification");

		xml.openElement("appid");

		xml.append(appId);

		xml.closeElement("appid");

		return xml;
	}
}
