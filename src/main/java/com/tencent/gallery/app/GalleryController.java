package com.tencent.gallery.app;

/**
 * The controller part that a GalleryDelegate holds for its activity.
 */
public class GalleryController {
}
