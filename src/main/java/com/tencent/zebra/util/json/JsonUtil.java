/*
 * Converts XML text into a JsonMap by walking it with Android's pull parser. toJson moves to the
 * root tag, and readElement recursively consumes each element up to its end tag, building nested
 * org.json values. Any parse or structure failure becomes a JSONException.
 */
package com.tencent.zebra.util.json;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;

/**
 * XML text to JSON. The result holds the root element under its name. An element with neither
 * attributes nor child elements becomes its text; any other becomes an object of its attributes
 * and children, and children sharing a name become an array.
 */
public class JsonUtil {

    public static JsonMap toJson(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Skips the prolog and whitespace to the root start tag, because readElement expects
            // the parser to sit on a START_TAG.
            parser.nextTag();
            JSONObject root = new JSONObject();
            root.put(parser.getName(), readElement(parser));
            return new JsonMap(root);
        } catch (Exception e) {
            throw new JSONException("not XML", e);
        }
    }

    private static Object readElement(XmlPullParser parser) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            object.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int event;
        // Reads until this element's own END_TAG; nested END_TAGs are consumed by the recursive
        // calls, so the loop stops at the matching one.
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                // A document that ends inside an element is rejected rather than returned
                // half-built.
                throw new XmlPullParserException("element not closed");
            }
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                Object child = readElement(parser);
                // A repeated child name turns the value into an array: e.g.
                // <a><b>1</b><b>2</b></a> gives a the value {"b":["1","2"]}.
                Object existing = object.opt(name);
                if (existing == null) {
                    object.put(name, child);
                } else if (existing instanceof JSONArray) {
                    ((JSONArray) existing).put(child);
                } else {
                    object.put(name, new JSONArray().put(existing).put(child));
                }
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // Text is kept only when there are no attributes or children. Text mixed with children is
        // dropped, and an empty element gives an empty string.
        return object.length() == 0 ? text.toString().trim() : object;
    }
}
