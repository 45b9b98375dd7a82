/*
 * Pulls the text of a Location element out of an XML string using Android's pull parser, and
 * returns "" when no such element is found.
 */
package app.util;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析 XML 中 Location 节点的文本
 */
public class LocationXmlParser {

    public static String parseLocation(String xml) throws XmlPullParserException, IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "utf-8");
        int eventType = parser.getEventType();

        String location = "";

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                // The parser steps one event forward to reach the element's text. When several
                // Location elements appear, the last one wins; an empty element such as
                // <Location/> yields "".
                if (tagName.equals("Location")) {
                    parser.next();
                    String text = parser.getText();
                    location = text != null ? text : "";
                }
            }
            eventType = parser.next();
        }

        return location;
    }

}
