/*
 * Holds the result-set values of an archive reply as an IQ under the query element of the archive
 * namespace, and writes them back out as a set child in the result-set namespace. The constructor
 * takes all eight values at once and the getters only read them, so an instance never changes
 * after it is built. Strings are written only when non-null and ints only when not -1.
 */
package com.elrovex.fling.chat.rsm;

import org.jivesoftware.smack.packet.IQ;

/**
 * The result set (XEP-0059) that closes an archive query: the reply to an ArchiveRequest. An int
 * field of -1 means the element was absent.
 */
public class RSMSet extends IQ {

	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "urn:xmpp:mam:tmp";

	private final String after;
	private final String before;
	private final int count;
	private final int index;
	private final String last;
	private final int max;
	private final String first;
	private final int firstIndex;

	public RSMSet(String after, String before, int count, int index, String last, int max, String first, int firstIndex) {

		super(ELEMENT, NAMESPACE);

		this.after = after;

		this.before = before;

		this.count = count;

		this.index = index;

		this.last = last;

		this.max = max;

		this.first = first;

		this.firstIndex = firstIndex;
	}

	public String getAfter() {
		return after;
	}

	public String getBefore() {
		return before;
	}

	public int getCount() {
		return count;
	}

	public int getIndex() {
		return index;
	}

	public String getLast() {
		return last;
	}

	public int getMax() {
		return max;
	}

	public String getFirst() {
		return first;
	}

	public int getFirstIndex() {
		return firstIndex;
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

		// Closes the query start tag so the set child can be opened inside it.
		xml.rightAngleBracket();

		xml.halfOpenElement("set");

		xml.xmlnsAttribute("http://jabber.org/protocol/rsm");

		xml.rightAngleBracket();

		xml.optElement("after", after);

		xml.optElement("before", before);

		if (count != -1) {
			xml.element("count", String.valueOf(count));
		}

		// firstIndex is written only as an attribute of first, so when first is null the index is
		// dropped even if it is not -1.
		if (first != null) {
			xml.halfOpenElement("first");
			if (firstIndex != -1) {
				xml.attribute("index", String.valueOf(firstIndex));
			}
			xml.rightAngleBracket();
			// escape keeps markup characters in the cursor from breaking the surrounding XML.
			xml.escape(first);
			xml.closeElement("first");
		}

		if (index != -1) {
			xml.element("index", String.valueOf(index));
		}

		xml.optElement("last", last);

		if (max != -1) {
			xml.element("max", String.valueOf(max));
		}

		xml.closeElement("set");

		return xml;
	}
}
