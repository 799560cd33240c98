/*
 * Writes an 800×600 PNG, red on the left and blue on the right, to the cache and opens
 * PictureCropActivity on its path. The test gives the crop container a 480×640 layout and fires
 * the surface callbacks by hand, since Robolectric supplies only a fake surface. Pressing OK must
 * return RESULT_OK and a path to the saved crop, whose size and two sampled colours are checked.
 */
package com.tencent.zebra.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.tencent.mojime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureCropActivityTest {
    @Test
    public void okReturnsTheCroppedPictureUnderTheFrame() throws Exception {
        // A landscape picture, red on the left half and blue on the right half.
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, 400, 600, red);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureCropActivity.class)
                .putExtra("image_path", file.getAbsolutePath());
        PictureCropActivity activity = Robolectric.buildActivity(PictureCropActivity.class, intent).setup().get();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.crop_container);
        // The layout gives the view the size the crop frame is computed from.
        container.layout(0, 0, 480, 640);
        MyImageView view = (MyImageView) container.getChildAt(0);
        // Every callback registered on the shadow's fake holder is told the surface exists, as a
        // real surface would do.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        // 800 wide by 600 high counts as landscape.
        assertTrue(view.isLandscape());

        activity.findViewById(R.id.crop_ok).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(
                shadow.getResultIntent().getStringExtra("key_output_crop_photo_path"));
        // The 4:3 frame spans the view less 10 pixels each side, its halves rounded down.
        assertEquals(460, cropped.getWidth());
        // 460 is 480 − 2×10. The height 460×3/4 = 345 has halves of 172.5, rounded down to 172
        // each, which gives 344.
        assertEquals(344, cropped.getHeight());
        // Points 20 px in from each side, on the middle row 172, must fall in the red and blue
        // halves.
        assertColor(Color.RED, cropped.getPixel(20, 172));
        assertColor(Color.BLUE, cropped.getPixel(440, 172));
    }

    /**
     * Only the red and blue channels are compared, each within 24, which keeps pure red and pure
     * blue apart while allowing lossy drift.
     */
    private static void assertColor(int expected, int actual) {
        // The crop is saved as a JPEG.
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }
}
