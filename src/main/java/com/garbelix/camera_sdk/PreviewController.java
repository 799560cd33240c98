/*
 * Operations a preview view offers the camera pipeline: frame delivery in two forms, filter
 * choice, flip and snapshot. It also covers preview start, end, pause and resume events, and a
 * listener for messages.
 */
package com.garbelix.camera_sdk;

import android.hardware.Camera;
import android.os.Message;

import com.valtetor.filter.BaseFilter;
import com.valtetor.filter.QImage;

public interface PreviewController {
	
	void Snapshot();

	void filterTexImage(QImage paramImage, int paramInt);

	void onEndPreview();

	void onPreviewFrame(QImage paramImage, Camera paramCamera);

	void onPreviewFrame(byte[] paramArrayOfByte, int paramInt1,
                        int paramInt2);

	void onPreviewPause();

	void onPreviewResume();

	void onStartPreview();

	void setFilter(BaseFilter paramBaseFilter);

	void setFlip(int paramInt1, int paramInt2);

	void setPreviewListener(MessageListener paramMessageListener);

	public interface MessageListener {
		void onMessage(Message msg);
	}
}
