/*
 * Builds an archived-message extension from an embedded element whose first parsed child is a
 * Forwarded stanza, pairing it with the element's id attribute.
 */
package com.elrovex.fling.chat.archive;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smackx.forward.packet.Forwarded;

public class ArchiveProvider extends EmbeddedExtensionProvider<ExtensionElement> {

	@Override
	protected ExtensionElement createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {

		// Only the first child is used, and an empty content list throws
		// IndexOutOfBoundsException.
		return new ArchivedMessage((Forwarded) content.get(0), attributeMap.get("id"));
	}
}
