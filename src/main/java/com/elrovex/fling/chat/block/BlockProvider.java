/*
 * Parses a block or unblock extension by ignoring its content and returning an extension that
 * carries the action fixed at construction.
 */
package com.elrovex.fling.chat.block;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class BlockProvider implements PacketExtensionProvider {

	private final String action;

	public BlockProvider(String action) {

		if (action.equals("block") || action.equals("unblock")) {

			this.action = action;
		}
		else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) {

		// The parser is not advanced here, and any content of the element is left unread.
		return new BlockExtension(action);
	}
}
