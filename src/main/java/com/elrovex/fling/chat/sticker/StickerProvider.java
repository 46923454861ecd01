package com.elrovex.fling.chat.sticker;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class StickerProvider implements PacketExtensionProvider {

	public StickerProvider() {
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {

		String url = null;

		boolean done = false;

		while (done == false) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("url")) {
					url = parser.nextText();
				}
				else {
					// Any child other than url rejects the sticker.
					throw new Exception("Unsupported fling attribute type: " + parser.getName());
				}

			}
			else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("sticker")) {
					done = true;
				}
			}
		}

		// A sticker without a url element is rejected.
		if (url == null) {
			throw new Exception("fling extension must contain a type");
		}

		return new StickerExtension(url);
	}
}
