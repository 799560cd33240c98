/*
 * Builds a MyImageView for the picture path and puts it in the crop container. The buttons pass
 * rotate, frame orientation and save on to that view, and only this activity turns the saved path
 * into the result. Public getters report the container's size, and updateRatioIcon refreshes the
 * orientation icon.
 */
package com.tencent.zebra.ui.crop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tencent.mojime.R;

/**
 * Crops the picture at "image_path" under a 3:4 frame (MyImageView: pan, zoom, rotate, frame
 * orientation). OK saves the crop and answers RESULT_OK with its path in
 * "key_output_crop_photo_path"; cancel or a failed save answers RESULT_CANCELED.
 */
public class PictureCropActivity extends Activity {
    private FrameLayout container;
    private ImageButton ratioButton;
    private MyImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_crop_layout);
        container = (FrameLayout) findViewById(R.id.crop_container);
        ratioButton = (ImageButton) findViewById(R.id.crop_ratio);
        // A missing "image_path" extra reaches MyImageView as null.
        imageView = new MyImageView(this, getIntent().getStringExtra("image_path"));
        container.addView(imageView);
        findViewById(R.id.crop_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.rotate();
            }
        });
        ratioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.toggleOrientation();
                // The icon is refreshed after the toggle, so it shows the new orientation.
                updateRatioIcon();
            }
        });
        findViewById(R.id.crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = imageView.saveCroppedImage();
                // A null path from saveCroppedImage counts as a failed save.
                if (path == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("key_output_crop_photo_path", path));
                }
                finish();
            }
        });
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    public int getViewWidth() {
        // Both sizes read 0 until the container has been laid out.
        return container.getWidth();
    }

    public int getViewHeight() {
        return container.getHeight();
    }

    /** Shows the frame orientation the crop view has. */
    public void updateRatioIcon() {
        ratioButton.setImageResource(imageView.isLandscape() ? R.drawable.crop_ratio_landscape
                : R.drawable.crop_ratio_portrait);
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including after OK or cancel, while the view still exists.
        imageView.recycle();
        super.onDestroy();
    }
}
