/*
 * Turns a watermark template into a WaterMarkDomData whose root frame holds the element tree. The
 * template is read from a resource folder or from the app assets, and is first decrypted with Tea
 * when its name ends in .wmc. load opens the stream and hands a pull parser to a fresh loader;
 * parse walks the events once, nesting elements under a current node and storing logic overrides
 * on the root. Keyed nodes are collected while parsing, and anchors are linked to them only after
 * the last event, so an element may anchor to one declared later. Any read, parse or number error
 * ends in a logged null.
 */
package com.tencent.watermark;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.util.Tea;
import com.tencent.zebra.util.log.FileLogger;
import com.valtetor.filter.StreamUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a watermark's main template file, an XML file (a .wmc one through Tea, as DBHelper writes
 * it), into its element tree.
 * <p>
 * The root {@code <frame>} (origin, size, originLand, sizeLand, image, imageLand, color, type,
 * updateType, parameter, shareTopic, snapPosition) holds {@code <text>}, {@code <image>} and
 * {@code <layout align>} elements and {@code <logic logicKey>} blocks whose {@code <case value>}
 * and {@code <default>} hold {@code <attr keyname ...>} overrides. Element attributes are named as
 * in ElementKeys; lengths are in units of a 320-wide frame and are scaled to the viewport.
 */
public class WatermarkTemplateLoader {
    private static final String TAG = "WatermarkTemplateLoader";

    /**
     * Reads resPath/mainFile when that file exists, else the asset sid/mainFile. Returns null when
     * neither can be read as a template.
     */
    public static WaterMarkDomData load(Context context, String sid, String resPath, String mainFile, float scale) {
        // A null or empty file name returns null before any stream is opened.
        if (TextUtils.isEmpty(mainFile)) {
            return null;
        }
        InputStream in = null;
        try {
            File file = new File(resPath, mainFile);
            // The folder copy is used only when resPath is given and names a regular file;
            // otherwise, for example when the folder lacks the file, the asset under the sid
            // folder is read instead.
            if (!TextUtils.isEmpty(resPath) && file.isFile()) {
                in = new FileInputStream(file);
            } else {
                in = context.getAssets().open(sid + File.separator + mainFile);
            }
            if (mainFile.endsWith(".wmc")) {
                byte[] data = StreamUtils.readBytes(in);
                // The encrypted source stream is closed here because in is then replaced by the
                // decrypted buffer, and the finally block only closes whatever in holds last.
                in.close();
                in = new ByteArrayInputStream(Tea.decryptUsingTea(data, data.length, Tea.key.getBytes()));
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Each call uses a new loader, so the key map and pending anchors never carry over
            // from one template into another.
            return new WatermarkTemplateLoader(sid, scale).parse(parser);
        } catch (Exception e) {
            FileLogger.error(TAG, "load(), sid = " + sid + ", file = " + mainFile, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private final String sid;
    private final float scale;
    /**
     * Element per key name, filled by createNode; a repeated key name keeps the last element
     * declared.
     */
    private final Map<String, WaterMarkNode> nodesByKey = new HashMap<String, WaterMarkNode>();
    /**
     * Pairs of {node, anchor key name} that wait for the whole tree and are resolved at the end of
     * parse.
     */
    private final List<Object[]> anchored = new ArrayList<Object[]>();

    private WatermarkTemplateLoader(String sid, float scale) {
        this.sid = sid;
        this.scale = scale;
    }

    /**
     * Tracks one current node: a text, image or layout start tag becomes a child of it and then
     * the current node, and the matching end tag steps back to the parent. The last logicKey and
     * caseValue seen stay in force, so every attr goes into the nearest preceding logic block and
     * its case or default.
     */
    private WaterMarkDomData parse(XmlPullParser parser) throws Exception {
        WaterMarkDomData data = new WaterMarkDomData();
        FrameElement root = new FrameElement();
        WaterMarkNode current = null;
        String logicKey = null;
        String caseValue = null;
        // Logic blocks are numbered in document order, starting at 0.
        int logicIndex = 0;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG) {
                String name = parser.getName();
                if (current != null && current != root && (ElementKeys.typeLayout.equals(name) || ElementKeys.typeText.equals(name) || ElementKeys.typeImage.equals(name))) {
                    current = current.parent;
                }
                // Other end tags, including those of frame, logic, case and attr, change nothing;
                // the logic and case values stay until a later start tag replaces them.
                continue;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (ElementKeys.typeFrame.equals(name)) {
                readFrame(parser, root, data);
                current = root;
            } else if (ElementKeys.typeLogic.equals(name)) {
                logicKey = value(parser, ElementKeys.logicKey);
                root.setLogicIndex(logicKey, logicIndex++);
            } else if (ElementKeys.caseKey.equals(name)) {
                caseValue = value(parser, ElementKeys.valueKey);
            } else if (ElementKeys.defaultKey.equals(name)) {
                // The default block is filed under the fixed case value DEFAULT, next to the real
                // case values.
                caseValue = "DEFAULT";
            } else if ("attr".equals(name)) {
                String keyName = value(parser, ElementKeys.keyNameKey);
                SparseArray<Object> attributes = new SparseArray<Object>();
                // An override carries only the attributes it names, read with the same mapping as
                // elements.
                readAttributes(parser, attributes);
                root.getLogicAttributes(logicKey, caseValue, keyName);
                root.putLogicAttributes(logicKey, caseValue, keyName, attributes);
            } else if (current != null && (ElementKeys.typeLayout.equals(name) || ElementKeys.typeText.equals(name) || ElementKeys.typeImage.equals(name))) {
                WaterMarkNode node = createNode(parser, name);
                node.parent = current;
                current.addChild(node);
                current = node;
            }
        }
        for (Object[] pending : anchored) {
            WaterMarkNode node = (WaterMarkNode) pending[0];
            // An anchor naming no keyed element leaves the node's anchor null.
            node.anchor = nodesByKey.get((String) pending[1]);
        }
        data.rootElement = root;
        return data;
    }

    /**
     * Copies the frame start tag into the root and the data. Frame lengths use the same scaling as
     * element lengths: with scale 2, origin "10,20" and size "300,100" give layoutPos {20, 40,
     * 600, 200}. A missing origin or size counts as 0,0.
     */
    private void readFrame(XmlPullParser parser, FrameElement root, WaterMarkDomData data) {
        root.sid = sid;
        root.imageKey = sid;
        root.title = value(parser, ElementKeys.titleKey);
        root.fallbackImagePath = value(parser, ElementKeys.elementImageKey);
        root.imagePath = value(parser, "imageLand");
        String color = value(parser, ElementKeys.colorKey);
        // An unreadable colour makes Color.parseColor throw, which fails the whole load.
        if (!TextUtils.isEmpty(color)) {
            root.backgroundColor = Color.parseColor(color);
        }
        String dynamicType = value(parser, ElementKeys.updateTypeKey);
        if (dynamicType != null) {
            root.dynamicType = dynamicType;
        }
        String type = value(parser, ElementKeys.typeKey);
        if (type != null) {
            data.mWatermarkType = type;
        }
        String parameter = value(parser, ElementKeys.parameterKey);
        if (parameter != null) {
            data.dynamicImageParm = new WaterMarkDomData.DynamicImageParam(parameter);
        }
        data.setShareTopicByScene(value(parser, ElementKeys.shareTopicKey));
        // Snapping is on only for the exact value 1; any other value, or none, leaves it off.
        data.setSnapPosition("1".equals(value(parser, ElementKeys.snapPositionKey)));
        int[] origin = pair(parser, ElementKeys.originKey);
        int[] size = pair(parser, ElementKeys.sizeKey);
        int[] originLand = pair(parser, ElementKeys.originLandKey);
        int[] sizeLand = pair(parser, ElementKeys.sizeLandKey);
        data.layoutPos = new int[]{origin[0], origin[1], size[0], size[1]};
        // Only sizeLand decides here: without it the turned place copies the upright one even if
        // originLand is given, and with it a missing originLand counts as 0,0.
        data.layoutPosLand = value(parser, ElementKeys.sizeLandKey) == null ? data.layoutPos.clone()
                : new int[]{originLand[0], originLand[1], sizeLand[0], sizeLand[1]};
        // The frame fills the watermark's own layout, so its offset there is 0.
        root.properties.put(7, 0);
        root.properties.put(8, 0);
        // Keys 9 and 10 hold the upright size and keys 5 and 6 the turned one, the same slots
        // readAttributes fills for an element's width, height and sizeLand.
        root.properties.put(9, size[0]);
        root.properties.put(10, size[1]);
        root.properties.put(3, 0);
        root.properties.put(4, 0);
        root.properties.put(5, data.layoutPosLand[2]);
        root.properties.put(6, data.layoutPosLand[3]);
    }

    /**
     * Builds a text, image or layout node from the tag name. Text and image nodes get a holder
     * carrying the key name and the click type code of their item attribute; a layout keeps only
     * its align.
     */
    private WaterMarkNode createNode(XmlPullParser parser, String name) {
        String keyName = value(parser, ElementKeys.keyNameKey);
        String item = value(parser, ElementKeys.itemKey);
        WaterMarkNode node;
        if (ElementKeys.typeText.equals(name)) {
            TextElement text = new TextElement();
            text.keyName = keyName;
            text.textFallback = value(parser, ElementKeys.defaultTextKey);
            text.textHolder = new WatermarkItem2();
            text.textHolder.keyName = keyName;
            text.textHolder.clickType = WatermarkUtils.getTypeCode(item);
            node = text;
        } else if (ElementKeys.typeImage.equals(name)) {
            ImageElement image = new ImageElement();
            image.keyname = keyName;
            image.data = new WatermarkItemImpl();
            image.data.keyName = keyName;
            image.data.clickType = WatermarkUtils.getTypeCode(item);
            node = image;
        } else {
            LayoutElement2 layout = new LayoutElement2();
            layout.align = value(parser, ElementKeys.alignKey);
            node = layout;
        }
        readAttributes(parser, node.properties);
        if (item != null) {
            // The item's type code also goes under key 2, after readAttributes has run, and only
            // when item is present.
            node.properties.put(2, WatermarkUtils.getTypeCode(item));
        }
        // Without a turned place of its own, an element keeps its upright one.
        for (int key = 3; key <= 6; key++) {
            if (node.properties.get(key) == null) {
                // Key 3 falls back to key 7, 4 to 8, 5 to 9 and 6 to 10, so an element with x 10
                // and no originLand gets 10 as its turned left.
                node.properties.put(key, KeyConstants.getInt(node.properties, key + 4));
            }
        }
        if (keyName != null) {
            // Only keyed nodes can be anchor targets.
            nodesByKey.put(keyName, node);
        }
        String anchor = value(parser, "anchor");
        if (anchor != null) {
            // The location attribute is read only for anchored elements; other elements leave
            // position untouched.
            node.position = value(parser, ElementKeys.locationKey);
            anchored.add(new Object[]{node, anchor});
        }
        return node;
    }

    /**
     * Puts each attribute the element or override has under its property key; absent ones are
     * left out, so an override changes only what it names.
     */
    private void readAttributes(XmlPullParser parser, SparseArray<Object> properties) {
        // Attributes not matched below are ignored. Lengths are rounded after scaling, while the
        // stroke offset and the line space are kept as unrounded floats.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if (ElementKeys.elementXKey.equals(name)) {
                properties.put(7, length(value));
            } else if (ElementKeys.elementYKey.equals(name)) {
                properties.put(8, length(value));
            } else if (ElementKeys.elementWidthKey.equals(name)) {
                properties.put(9, length(value));
            } else if (ElementKeys.elementHeightKey.equals(name)) {
                properties.put(10, length(value));
            } else if (ElementKeys.originLandKey.equals(name)) {
                int[] pair = pair(value);
                properties.put(3, pair[0]);
                properties.put(4, pair[1]);
            } else if (ElementKeys.sizeLandKey.equals(name)) {
                int[] pair = pair(value);
                properties.put(5, pair[0]);
                properties.put(6, pair[1]);
            } else if (ElementKeys.typeKey.equals(name)) {
                properties.put(1, value);
            } else if (ElementKeys.buttonOutsetKey.equals(name)) {
                // One outset value fills all four keys 11 to 14.
                int outset = length(value);
                for (int key = 11; key <= 14; key++) {
                    properties.put(key, outset);
                }
            } else if (ElementKeys.onlineUrlKey.equals(name)) {
                properties.put(15, value);
            } else if (ElementKeys.onlineRequestKey.equals(name)) {
                // The request list is split on commas with no trimming, so "a, b" keeps the
                // leading space of its second entry.
                properties.put(16, value.split(","));
            } else if (ElementKeys.visibilityKey.equals(name)) {
                properties.put(19, value);
            } else if (ElementKeys.fileNameKey.equals(name)) {
                properties.put(100, value);
            } else if (ElementKeys.fileNameLandKey.equals(name)) {
                properties.put(101, value);
            } else if (ElementKeys.textValueKey.equals(name)) {
                properties.put(300, value);
            } else if (ElementKeys.textAlignKey.equals(name)) {
                properties.put(302, value);
            } else if (ElementKeys.yOriginKey.equals(name)) {
                properties.put(303, value);
            } else if (ElementKeys.textColorKey.equals(name)) {
                properties.put(304, Color.parseColor(value));
            } else if (ElementKeys.sizeKey.equals(name)) {
                properties.put(305, length(value));
            } else if (ElementKeys.minSizeKey.equals(name)) {
                properties.put(306, length(value));
            } else if (ElementKeys.shadowColorKey.equals(name)) {
                properties.put(307, Color.parseColor(value));
            } else if (ElementKeys.shadowOffsetKey.equals(name)) {
                int[] pair = pair(value);
                properties.put(308, pair[0]);
                properties.put(309, pair[1]);
            } else if (ElementKeys.shadowBlurRadiusKey.equals(name)) {
                properties.put(310, length(value));
            } else if (ElementKeys.lineStrokeOffsetKey.equals(name)) {
                properties.put(311, Float.parseFloat(value) * scale);
            } else if (ElementKeys.lineStrokeColorKey.equals(name)) {
                properties.put(312, Color.parseColor(value));
            } else if (ElementKeys.fontKey.equals(name)) {
                properties.put(313, value);
            } else if (ElementKeys.boldKey.equals(name)) {
                // Boolean.valueOf gives true only for "true" in any letter case; anything else is
                // false.
                properties.put(318, Boolean.valueOf(value));
            } else if (ElementKeys.italicKey.equals(name)) {
                properties.put(319, Boolean.valueOf(value));
            } else if (ElementKeys.maxLenKey.equals(name)) {
                // A non-integer value throws NumberFormatException and fails the load.
                properties.put(320, Integer.valueOf(value));
            } else if (ElementKeys.numberOfLinesKey.equals(name)) {
                properties.put(323, Integer.valueOf(value));
            } else if (ElementKeys.placeholderImageKey.equals(name)) {
                properties.put(324, value);
            } else if (ElementKeys.lineSpaceKey.equals(name)) {
                properties.put(327, Float.parseFloat(value) * scale);
            } else if (ElementKeys.headSymbolKey.equals(name)) {
                properties.put(328, value);
            } else if (ElementKeys.endSymbolKey.equals(name)) {
                properties.put(329, value);
            }
        }
    }

    /**
     * Scales a template length and rounds it to the nearest pixel: "13" at scale 1.5 is 19.5 and
     * becomes 20. Surrounding spaces are accepted.
     */
    private int length(String value) {
        return Math.round(Float.parseFloat(value.trim()) * scale);
    }

    /**
     * Takes the first two comma-separated lengths; extra parts are ignored, and fewer than two
     * parts throw, which fails the load.
     */
    private int[] pair(String value) {
        String[] parts = value.split(",");
        return new int[]{length(parts[0]), length(parts[1])};
    }

    private int[] pair(XmlPullParser parser, String name) {
        String value = value(parser, name);
        // A missing attribute gives {0, 0}.
        return value == null ? new int[2] : pair(value);
    }

    private static String value(XmlPullParser parser, String name) {
        // Looks the attribute up with no namespace and returns null when the tag lacks it.
        return parser.getAttributeValue(null, name);
    }
}
