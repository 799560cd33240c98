/*
 * A WaterMarkNode with no content of its own.
 */
package com.tencent.watermark;

public class EmptyElement extends WaterMarkNode {

    public EmptyElement() {
    }
}
