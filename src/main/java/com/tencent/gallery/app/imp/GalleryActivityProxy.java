/*
 * Forwards lifecycle callbacks, back presses, activity results and accessors to a GalleryDelegate
 * created with the activity, so the gallery logic lives in the delegate while this activity
 * handles window layout. onCreate initializes GalleryUtils before the delegate, then resolves a
 * cache directory that fixes favVersionPath, which the two fav-version helpers use to store one
 * long. setContentView must run before setRootViewTopMargin or setRootViewSize, since all three
 * look up gl_root_view in the inflated layout and do nothing when it is absent.
 */
package com.tencent.gallery.app.imp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.gallery.app.GalleryController;
import com.tencent.gallery.app.GalleryDelegate;
import com.tencent.gallery.app.GalleryManager;
import com.tencent.gallery.camera.GalleryCamera;
import com.tencent.gallery.storage.StorageHelper;
import com.tencent.gallery.ui.GalleryViewer;
import com.tencent.gallery.util.GalleryUtils;
import com.tencent.mojime.R;
import com.tencent.watermark.WatermarkShow;

import java.io.File;
import java.io.RandomAccessFile;

public class GalleryActivityProxy extends FragmentActivity implements DialogInterface.OnCancelListener {
	protected GalleryDelegate galleryDelegate;
	private String favVersionPath;

	public GalleryActivityProxy() {
		// Built in the constructor, so the delegate object exists before any lifecycle callback
		// reaches it.
		this.galleryDelegate = new GalleryDelegate(this);
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		GalleryUtils.initialize();
		this.galleryDelegate.onCreate(bundle);

		File cacheDir = getExternalCacheDir();
		String cachePath = null;
		// getExternalCacheDir returns null when external storage is unavailable, so a path under
		// the StorageHelper root is built and created instead; the mkdirs result is not checked.
		if (cacheDir != null)
			cachePath = cacheDir.getAbsolutePath();
		else {
			cachePath = StorageHelper.getStorageRoot() + "/Android/data/" + "com.tencent.qqcamera" + "/cache";
			File file = new File(cachePath);
			if (!file.exists())
				 file.mkdirs();
		}
		// Set only here, so the fav-version helpers need onCreate to have run first.
		favVersionPath = cachePath + "/favversion.dat";
	}

	protected void onSaveInstanceState(Bundle bundle) {
		this.galleryDelegate.onSaveInstanceState(bundle);
	}

	public void setContentView(int layoutId) {
		super.setContentView(layoutId);
		// The delegate is given the root id before the view is resized below.
		galleryDelegate.setRootViewId(R.id.gl_root_view);
		
		View rootView = findViewById(R.id.gl_root_view);
		if (rootView != null) {
			// Root view spans the screen width with a 3:4 aspect ratio
			ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			layoutParams.width = screenWidth;
			// Multiplying before dividing keeps precision, e.g. width 1080 gives height 1080*4/3 =
			// 1440 and 720 gives 960.
			layoutParams.height = screenWidth * 4 / 3;
		}
	}

	public void setRootViewTopMargin(int topMargin) {
		View rootView = findViewById(R.id.gl_root_view);
		if (rootView != null) {
			// The cast needs the root view's parent to be a RelativeLayout, otherwise a
			// ClassCastException is thrown.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
			layoutParams.topMargin = topMargin;
		}
	}
	public void setRootViewSize(int width,int hight){
		View rootView = findViewById(R.id.gl_root_view);
		if (rootView != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = hight;
			// Center the narrower view horizontally
			if(width != WatermarkShow.getInstance().screenWidth){
				layoutParams.leftMargin = (WatermarkShow.getInstance().screenWidth-width)/2;
			}
		}
	}
	protected void onDestroy() {
		super.onDestroy();
		this.galleryDelegate.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		this.galleryDelegate.onResume();
	}

	protected void onPause() {
		super.onPause();
		this.galleryDelegate.onPause();
	}

	protected void onStart() {
		super.onStart();
		this.galleryDelegate.onStart();
	}

	protected void onStop() {
		super.onStop();
		this.galleryDelegate.onStop();
	}

	protected void onActivityResult(int requestcode, int resultcode, Intent intent) {
		galleryDelegate.onActivityResult(requestcode, resultcode, intent);
	}

	public void onBackPressed() {
		galleryDelegate.onBackPressed();
	}

	public GalleryManager getGallery() {
		return galleryDelegate.getGallery();
	}

	public GalleryCamera getCamera() {
		return galleryDelegate.getCamera();
	}

	/**
	 * Cancelling a dialog that uses this listener does nothing.
	 */
	public void onCancel(DialogInterface dialog) {
	}

	public void exitGallery() {
		galleryDelegate.exitGallery();
	}

	public Context getContext() {
		return GalleryActivityProxy.this;
	}

	public GalleryViewer getViewer() {
		return this.galleryDelegate.getViewer();
	}

	public GalleryController getController() {
		return this.galleryDelegate.getController();
	}
	private long readFavVersion() {
		long version = 0;
		// Reading happens only when external storage is mounted. A missing file is created empty
		// and 0 returned. An existing file is read as an 8-byte big-endian long, and a file
		// shorter than 8 bytes throws an EOFException that is swallowed, also giving 0.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			File file = new File(favVersionPath);
			try {
				if (!file.exists()) {
					file.createNewFile();
				} else {
					RandomAccessFile raf = new RandomAccessFile(favVersionPath, "rw");
					version = raf.readLong();
					raf.close();
				}
			} catch (Exception e) {
			}
		}
		return version;
	}
	
	private void writeFavVersion(Long version) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			File file = new File(favVersionPath);
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				// writeLong overwrites the first 8 bytes at offset 0, so later bytes of a longer
				// file remain; a null version fails on unboxing and is swallowed like any other
				// exception.
				RandomAccessFile raf = new RandomAccessFile(favVersionPath, "rw");
				raf.writeLong(version);
				raf.close();
			} catch (Exception e) {
			}
		}
	}
}
