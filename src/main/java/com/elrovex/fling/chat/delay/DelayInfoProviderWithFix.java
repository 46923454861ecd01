package com.elrovex.fling.chat.delay;

import java.io.IOException;
import java.util.Date;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses delay information; a stamp that cannot be parsed falls back to the epoch instead of failing.
 */
public class DelayInfoProviderWithFix extends ExtensionElementProvider<ExtensionElement> {

    static final DateTimeFormatter dateParser = ISODateTimeFormat.dateTimeParser().withOffsetParsed();

    @Override
    public ExtensionElement parse(XmlPullParser parser, int initialDepth) throws IOException,
            XmlPullParserException
    {

        Date stamp = null;
        String from = null;
        String reason = null;

        String stampString = parser.getAttributeValue("", "stamp");

        // Any exception here, including a missing stamp attribute, leaves stamp null, and the
        // catch then sets it to the epoch.
        try {
            long millis = dateParser.parseDateTime(stampString).getMillis();
            stamp = new Date(millis);
        }
        catch (Exception xcp) {
            xcp.printStackTrace();

            // Lets put the date to something out of the way. Just so its not null
            if (stamp == null)
                stamp = new Date(0);
        }

        from = parser.getAttributeValue("", "from");

        // nextText needs the parser on the start tag and returns the element's text. Empty text is
        // stored as a null reason.
        reason = parser.nextText();
        if (reason != null) {
            if ("".equals(reason))
                reason = null;
        }

        return new DelayInformation(stamp, from, reason);
    }
}
