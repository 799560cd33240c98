/*
 * Checks that ShowOriginalGifActivity shows the GIF named by its "path" extra in a 200 dp square
 * view and closes when the root layout is tapped. The test encodes a one-frame, 2×2, all-red GIF
 * with GifEncoder and opens the activity on it. It then lays out and draws the view into a bitmap
 * so that it can read a real pixel, which the NATIVE graphics mode makes possible under
 * Robolectric.
 */
package com.tencent.zebra.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.tencent.mojime.R;
import com.tencent.zebra.util.loadimage.GifEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowOriginalGifActivityTest {
    @Test
    public void theGifIsShownAt200dpAndATapClosesTheScreen() throws Exception {
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "original.gif");
        FileOutputStream out = new FileOutputStream(gif);
        GifEncoder encoder = new GifEncoder();
        encoder.start(out);
        // Four red pixels at width 2 and height 2 give a frame with a single colour, so any pixel
        // the view draws from it must be red.
        encoder.addFrame(Bitmap.createBitmap(new int[] {Color.RED, Color.RED, Color.RED, Color.RED}, 2, 2,
                Bitmap.Config.ARGB_8888));
        encoder.finish();
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowOriginalGifActivity.class)
                .putExtra("path", gif.getAbsolutePath());
        ShowOriginalGifActivity activity =
                Robolectric.buildActivity(ShowOriginalGifActivity.class, intent).setup().get();

        View gifView = activity.findViewById(R.id.gif_original);
        // This converts 200 dp to pixels; for example, at density 2.0 the expected layout width is
        // 400.
        int size = Math.round(200 * activity.getResources().getDisplayMetrics().density);
        assertEquals(size, gifView.getLayoutParams().width);
        Bitmap shown = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The view is laid out over the full square before drawing, so the centre pixel read below
        // falls inside it.
        gifView.layout(0, 0, size, size);
        gifView.draw(new Canvas(shown));
        // A red centre pixel shows that the decoded frame covers the middle of the view.
        assertEquals(Color.RED, shown.getPixel(size / 2, size / 2));

        // The tap goes to the rl layout, not to the GIF view itself.
        activity.findViewById(R.id.rl).performClick();
        assertTrue(activity.isFinishing());
    }
}
