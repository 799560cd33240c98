package com.tencent.gallery.camera;

/**
 * The camera part that a GalleryDelegate holds for its activity.
 */
public class GalleryCamera {
}
