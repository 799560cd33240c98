/*
 * Keeps up to maxCount key names in 1-based slot order, with each key name's value kept in a map.
 */
package com.tencent.watermark;

import java.util.HashMap;

public class ElementRegistry {

    public static int maxCount = 10;
    public String[] elements = null;
    public HashMap<String, ElementValue> elementMap = null;

    public ElementRegistry() {
        elements = new String[maxCount];
        elementMap = new HashMap<String, ElementValue>();
    }

    public boolean putElement(String keyName, int position, ElementValue value) {
        // position 从 1 开始
        if (position >= 1 && position <= maxCount && value != null) {
            elements[position - 1] = keyName;
            elementMap.put(keyName, value);
            return true;
        }
        return false;
    }
}
