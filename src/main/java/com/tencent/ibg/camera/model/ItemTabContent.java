/*
 * Plain data for one navigation tab: id, name, icon resource or image path, visibility and
 * new-item flag.
 */
package com.tencent.ibg.camera.model;

public class ItemTabContent {
    public Integer id;
    public String name;
    public int iconResId;
    public ImageSourceType sourceType;
    public boolean visible;
    public String tag;
    public String imagePath;
    public boolean isNew;

    /**
     * Tells whether the tab image comes from a file path or a resource id.
     */
    public enum ImageSourceType{
        fromFile,
        fromResource
    }
}
