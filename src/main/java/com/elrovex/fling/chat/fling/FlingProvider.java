package com.elrovex.fling.chat.fling;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class FlingProvider implements PacketExtensionProvider {

	public FlingProvider() {
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {

		String type = null;
		String url = null;
		String text = null;
		String thumbnail = null;
		Double y = null;
		String publicFlingSender = null;

		boolean done = false;

		// Child end tags are consumed by nextText, so this loop only stops at the closing fling
		// tag.
		while (done == false) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("type")) {
					type = parser.nextText();
				}
				else if (parser.getName().equals("url")) {
					url = parser.nextText();
				}
				else if (parser.getName().equals("y")) {
					// a missing or "null" y defaults to 0
					String yAsStr = parser.nextText();
					// Any other value goes to parseDouble, which throws NumberFormatException if
					// it is not numeric. With no y element at all, y stays null.
					if (yAsStr == null || yAsStr.equalsIgnoreCase("null"))
						y = 0d;
					else
						y = Double.parseDouble(yAsStr);
				}
				else if (parser.getName().equals("thumbnail")) {
					thumbnail = parser.nextText();
				}
				else if (parser.getName().equals("text")) {
					text = parser.nextText();
				}
				else if (parser.getName().equals("publicFlingSender")) {
					publicFlingSender = parser.nextText();
				}
				else {
					// Unknown children reject the whole extension rather than being skipped.
					throw new Exception("Unsupported fling attribute type: " + parser.getName());
				}

			}
			else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("fling")) {
					done = true;
				}
			}
		}

		// Every other field may be null, but type is required.
		if (type == null) {
			throw new Exception("fling extension must contain a type");
		}

		return new FlingExtension(type, url, text, thumbnail, y, publicFlingSender);
	}
}
