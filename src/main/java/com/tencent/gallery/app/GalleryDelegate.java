/*
 * Ties four gallery parts to one activity. onCreate builds a fresh set, the getters hand them out,
 * and onDestroy drops them, so a getter called before onCreate or after onDestroy returns null.
 * Every way out of the gallery ends in the activity's finish.
 */
package com.tencent.gallery.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gallery.camera.GalleryCamera;
import com.tencent.gallery.ui.GalleryViewer;

/**
 * Holds the gallery's parts for its activity, which forwards its lifecycle here. The parts are
 * made in onCreate; back and exit finish the activity.
 */
public class GalleryDelegate {
	private final Activity activity;
	private int rootViewId;
	private GalleryManager gallery;
	private GalleryCamera camera;
	private GalleryViewer viewer;
	private GalleryController controller;

	public GalleryDelegate(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Each call replaces all four parts with new instances, so references taken from the getters
	 * before a second onCreate still point to the old set.
	 */
	public void onCreate(Bundle bundle) {
		gallery = new GalleryManager();
		camera = new GalleryCamera();
		viewer = new GalleryViewer();
		controller = new GalleryController();
	}

	public void onSaveInstanceState(Bundle bundle) {
	}

	public void setRootViewId(int rootViewId) {
		this.rootViewId = rootViewId;
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	/**
	 * Clearing the fields lets the parts be collected along with the activity; the getters return
	 * null from here on.
	 */
	public void onDestroy() {
		gallery = null;
		camera = null;
		viewer = null;
		controller = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	/**
	 * Back is handled as a plain exit, so the first press finishes the activity with nothing asked
	 * first.
	 */
	public void onBackPressed() {
		exitGallery();
	}

	public void exitGallery() {
		activity.finish();
	}

	public GalleryManager getGallery() {
		return gallery;
	}

	public GalleryCamera getCamera() {
		return camera;
	}

	public GalleryViewer getViewer() {
		return viewer;
	}

	public GalleryController getController() {
		return controller;
	}
}
