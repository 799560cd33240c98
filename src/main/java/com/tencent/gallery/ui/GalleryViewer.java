package com.tencent.gallery.ui;

/**
 * The viewer part that a GalleryDelegate holds for its activity.
 */
public class GalleryViewer {
}
