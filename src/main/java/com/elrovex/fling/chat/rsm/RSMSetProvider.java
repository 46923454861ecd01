/*
 * Parses a result-set-management set into an RSMSet, reading after, before, count, index, first
 * with its index attribute, last and max from child elements. It stops at the end tag back at the
 * starting depth or at the end of the document. Numbers left unparsed stay at -1 and strings stay
 * null, and unknown children are skipped. Static helpers turn element text and attributes into
 * ints.
 */
package com.elrovex.fling.chat.rsm;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RSMSetProvider extends IQProvider<IQ> {

	public RSMSetProvider() {

		super();
	}

	@Override
	public IQ parse(XmlPullParser parser, int depth) throws IOException, XmlPullParserException {

		String after = null;
		String before = null;
		int count = -1;
		int index = -1;
		String last = null;
		int max = -1;
		String first = null;
		int firstIndex = -1;
		boolean done = false;

		// The stopping depth is taken from the parser itself when parse is entered.
		int initialDepth = parser.getDepth();

		while (!done) {

			switch (parser.next()) {

				case XmlPullParser.END_DOCUMENT:

					done = true;
					break;

				case XmlPullParser.START_TAG:

					String name = parser.getName();

					if (name.equals("after")) {

						after = parser.nextText();
					}
					else if (name.equals("before")) {

						before = parser.nextText();
					}
					else if (name.equals("count")) {

						count = parseIntValue(parser);
					}
					else if (name.equals("first")) {

						// The attribute is read before nextText, because nextText moves the parser
						// off the start tag where attributes can be read.
						firstIndex = getIntAttribute(parser, "index", -1);

						first = parser.nextText();
					}
					else if (name.equals("index")) {

						index = parseIntValue(parser);
					}
					else if (name.equals("last")) {

						last = parser.nextText();
					}
					else if (name.equals("max")) {

						max = parseIntValue(parser);
					}
					break;

				case XmlPullParser.END_TAG:

					if (parser.getDepth() == initialDepth) {

						done = true;
					}
					break;
			}
		}

		return new RSMSet(after, before, count, index, last, max, first, firstIndex);
	}

	public static int parseIntValue(XmlPullParser parser) throws IOException, XmlPullParserException {

		// Non-numeric text throws NumberFormatException.
		return Integer.valueOf(parser.nextText());
	}

	public static int getIntAttribute(XmlPullParser parser, String name, int defaultValue) {

		Integer intAttribute = getIntegerAttribute(parser, name);

		if (intAttribute != null) {

			return intAttribute;
		}
		else {

			return defaultValue;
		}
	}

	public static Integer getIntegerAttribute(XmlPullParser parser, String name) {

		// Attributes are looked up with an empty namespace, and a missing one returns null rather
		// than throwing.
		String valueString = parser.getAttributeValue("", name);

		if (valueString == null) {

			return null;
		}
		else {

			return Integer.valueOf(valueString);
		}
	}
}
