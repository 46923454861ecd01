/*
 * Reads a sticker extension by pulling parser events until its closing sticker tag, taking the
 * text of a url child and rejecting any other child element with a SmackException.
 */
package com.elrovex.fling.chat.sticker;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StickerProvider extends ExtensionElementProvider<ExtensionElement> {

	public StickerProvider() {
	}

	@Override
	public ExtensionElement parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {

		String url = null;

		boolean done = false;

		while (done == false) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("url")) {
					url = parser.nextText();
				}
				else {
					throw new SmackException("Unsupported fling attribute type: " + parser.getName());
				}

			}
			else if (eventType == XmlPullParser.END_TAG) {
				// Only an end tag named sticker stops the loop, because nextText has already
				// consumed the url end tag.
				if (parser.getName().equals("sticker")) {
					done = true;
				}
			}
		}

		// A sticker without a url element is rejected, so StickerExtension always gets a non-null
		// url.
		if (url == null) {
			throw new SmackException("fling extension must contain a type");
		}

		return new StickerExtension(url);
	}
}
