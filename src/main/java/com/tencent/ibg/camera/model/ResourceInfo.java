/*
 * Plain holder for a resource's title, icon URL and file name.
 */
package com.tencent.ibg.camera.model;

public class ResourceInfo implements Cloneable {
    public String title;
    public String iconUrl;
    public String fileName;
}
