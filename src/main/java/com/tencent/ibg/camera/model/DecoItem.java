/*
 * Plain data for one decoration package: id, name, package and thumbnail paths, sub-category
 * downloads, and a visibility flag.
 */
package com.tencent.ibg.camera.model;

import java.util.List;

public class DecoItem {

	public long id;
	public String name;
	public String packagePath;
	public String thumbnailPath;
	public List<DownloadInfo> subCategories;
    public boolean visible = true;

    /**
     * Shallow copy; the subCategories list is shared with the original.
     */
    public DecoItem copy() {
        DecoItem item = new DecoItem();
        item.id = id;
        item.name = name;
        item.thumbnailPath = thumbnailPath;
        item.packagePath = packagePath;
        item.subCategories = subCategories;
        item.visible = visible;
        return item;
    }
}
