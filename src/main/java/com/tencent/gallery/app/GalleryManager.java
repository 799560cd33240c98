package com.tencent.gallery.app;

/**
 * The gallery part that a GalleryDelegate holds for its activity.
 */
public class GalleryManager {
}
