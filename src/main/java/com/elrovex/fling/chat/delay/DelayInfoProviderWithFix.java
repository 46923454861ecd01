package com.elrovex.fling.chat.delay;

import java.io.IOException;
import java.util.Date;

import org.c.a.e.b_2;
import org.c.a.e.z;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smackx.delay.packet.DelayInfo;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses delay information; a stamp that cannot be parsed falls back to the epoch instead of failing.
 */
public class DelayInfoProviderWithFix implements PacketExtensionProvider {

    static final b_2 dateParser = z.a().d();

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {

        Date stamp = null;
        String from = null;
        String reason = null;

        String stampString = parser.getAttributeValue("", "stamp");

        // Any exception here, including a missing stamp attribute, leaves stamp null, and the
        // catch then sets it to the epoch.
        try {
            long millis = dateParser.b(stampString).c();
            stamp = new Date(millis);
        }
        catch (Exception xcp) {
            xcp.printStackTrace();

            // Lets put the date to something out of the way. Just so its not null
            if (stamp == null)
                stamp = new Date(0);
        }

        DelayInformation ret = new DelayInformation(stamp);

        from = parser.getAttributeValue("", "from");
        ret.setFrom(from);

        // nextText needs the parser on the start tag and returns the element's text. Empty text is
        // stored as a null reason.
        reason = parser.nextText();
        if (reason != null) {
            if ("".equals(reason))
                reason = null;
        }
        ret.setReason(reason);

        return new DelayInfo(ret);
    }
}
