/*
 * Holds the gallery provider authority string, nested under its own constants class.
 */
package com.tencent.mojime;

public final class GalleryConstants {

    public static final class GalleryProvider {
        public static final String AUTHORITY = "com.tencent.gallery.permission.GALLERY_PROVIDER";
    }
}
