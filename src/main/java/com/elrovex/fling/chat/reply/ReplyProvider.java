/*
 * Builds a reply extension from an embedded element, pairing its in_reply_to_id attribute with the
 * first parsed child, which must be a FlingExtension.
 */
package com.elrovex.fling.chat.reply;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import com.elrovex.fling.chat.fling.FlingExtension;

public class ReplyProvider extends EmbeddedExtensionProvider<ExtensionElement> {

	public ReplyProvider() {
	}

	@Override
	protected ExtensionElement createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap,
			List<? extends ExtensionElement> content) {
		// Any other type of first child causes a ClassCastException.
		return new ReplyExtension(attributeMap.get("in_reply_to_id"), (FlingExtension) content.get(0));
	}

}
