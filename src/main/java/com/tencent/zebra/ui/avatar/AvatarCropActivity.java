/*
 * Reads the source picture once in onCreate, keeps it in a field and shows it. The OK button runs
 * saveAvatar, which crops, scales and writes the PNG and sets the result before finish closes the
 * screen. The result extras carry the saved file's path and echo the incoming capture flag
 * unchanged.
 */
package com.tencent.zebra.ui.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.camera.Util;
import com.tencent.mojime.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops an avatar: the picture at AvatarMgrFragment.KEY_CROP_IMAGE_PATH, or the small bitmap
 * "data" of a camera app's answer, is cut to its centre square, scaled to AVATAR_SIZE and stored
 * in AvatarFileManager's folder. OK answers RESULT_OK with the avatar's path and the capture flag
 * it was given; cancel or a picture that can't be read answers RESULT_CANCELED.
 */
public class AvatarCropActivity extends Activity {
    /**
     * Edge in pixels of every saved avatar, which is always square.
     */
    private static final int AVATAR_SIZE = 200;

    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar_crop_layout);
        String path = getIntent().getStringExtra(AvatarMgrFragment.KEY_CROP_IMAGE_PATH);
        // The path extra is checked first; only when it is absent is the "data" parcelable used.
        picture = path != null ? Util.decodeBitmap(path, true) : (Bitmap) getIntent().getParcelableExtra("data");
        // Either source can give null (no extra, or a file that can't be decoded), and saveAvatar
        // needs a bitmap, so the screen ends here before any button is wired.
        if (picture == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.avatar_crop_image)).setImageBitmap(picture);
        findViewById(R.id.avatar_crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAvatar();
                finish();
            }
        });
        findViewById(R.id.avatar_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void saveAvatar() {
        // The shorter edge sets the square. For a 640x480 picture, side is 480 and the crop starts
        // at x = (640-480)/2 = 80, y = 0, which keeps the centre.
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                (picture.getHeight() - side) / 2, side, side);
        Bitmap avatar = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
        // The timestamp name makes every save a new file, and getAvatarDir creates the folder
        // before the stream opens it.
        File file = new File(AvatarFileManager.getAvatarDir(), "avatar_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write answers cancel; the click handler's finish still closes the screen
            // afterwards.
            setResult(RESULT_CANCELED);
            return;
        }
        // The capture flag defaults to false when the caller sent none.
        setResult(RESULT_OK, new Intent().putExtra(AvatarMgrFragment.KEY_CROP_AVATAR_PATH, file.getAbsolutePath())
                .putExtra(AvatarMgrFragment.KEY_IS_CAPTURE_IMG,
                        getIntent().getBooleanExtra(AvatarMgrFragment.KEY_IS_CAPTURE_IMG, false)));
    }
}
