/*
 * Walks the parser's events once while tracking the current tag: text inside key or value is
 * captured, and each closing entry that has a key adds it to the result.
 */
package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a defaults resource in the form
 * &lt;defaultsMap&gt;&lt;entry&gt;&lt;key/&gt;&lt;value/&gt;&lt;/entry&gt;...&lt;/defaultsMap&gt;.
 */
public class XMLParser {

    public static DictionaryKeyValue<String, String> parseResource(Context context, int resourceId) {
        DictionaryKeyValue<String, String> result = new DictionaryKeyValue<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            String tag = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        // Reset so that values cannot carry over from the previous entry.
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        // Only the key is trimmed, and an entry with no value maps to an empty
                        // string, so <key> a </key><value>1</value> gives "a" mapped to "1".
                        result.put(key.trim(), value == null ? "" : value);
                    }
                    // Clearing the tag after any end tag keeps whitespace between elements from
                    // overwriting key or value.
                    tag = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // On failure, the entries read so far are still returned.
            Debug.logException("XMLParser->parseResource", e);
        } finally {
            parser.close();
        }
        return result;
    }
}
