package com.tencent.watermark;

/**
 * Holds a key name and its click type.
 */

public class KeyClickInfo {
    public String keyName;
    /* view click type */
    public int clickType;

    /**
     * An unset keyName prints as "null", and an unset clickType prints as 0.
     */
    @Override
    public String toString() {
        return "keyName = " + keyName + ", clickType = " + clickType;
    }
}
