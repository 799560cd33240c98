/*
 * Shows an indeterminate spinner that the back key cannot dismiss, so it stays up until the code
 * that showed it dismisses it.
 */
package com.android.camera.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner that the user cannot cancel, shown while the camera screen works.
 */
public class LoadingProgressDialog extends ProgressDialog {
	public LoadingProgressDialog(Context context, int theme) {
		super(context, theme);
		setIndeterminate(true);
		setCancelable(false);
	}
}
