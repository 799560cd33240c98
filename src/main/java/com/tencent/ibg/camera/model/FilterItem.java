/*
 * Plain pairing of a filter's index with its display name.
 */
package com.tencent.ibg.camera.model;

public class FilterItem {
    public int index;
    public String name;
}
