/*
 * Reads a fling extension by pulling parser events until its closing fling tag, collecting the
 * text of known child elements and passing it to FlingExtension. An unknown child element aborts
 * parsing with a SmackException, and the result must have a type.
 */
package com.elrovex.fling.chat.fling;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlingProvider extends ExtensionElementProvider<ExtensionElement> {

	public FlingProvider() {
	}

	@Override
	public ExtensionElement parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {

		String type = null;
		String url = null;
		String text = null;
		String thumbnail = null;
		// Boxed, so an absent y element leaves it null while an empty one becomes 0.
		Double y = null;
		String publicFlingSender = null;

		boolean done = false;

		// Each known child is read with nextText, which leaves the parser on that child's end tag,
		// so only the end tag named fling stops the loop.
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
					// Empty text also becomes 0, and any other non-numeric text makes parseDouble
					// throw NumberFormatException.
					if (yAsStr == null || yAsStr.isEmpty() || yAsStr.equalsIgnoreCase("null"))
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
					throw new SmackException("Unsupported fling attribute type: " + parser.getName());
				}

			}
			else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("fling")) {
					done = true;
				}
			}
		}

		// Only type is required, and url, text, thumbnail, y and publicFlingSender may stay null.
		if (type == null) {
			throw new SmackException("fling extension must contain a type");
		}

		return new FlingExtension(type, url, text, thumbnail, y, publicFlingSender);
	}
}
