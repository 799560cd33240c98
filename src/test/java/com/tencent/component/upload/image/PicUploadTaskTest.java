/*
 * Checks how PicUploadTask prepares a photo: onStart replaces the source file with a new file,
 * scaled to fit a box set by the upload type. The test reads that file's pixel size and then calls
 * onComplete.
 */
package com.tencent.component.upload.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.tencent.component.image.ImageUtil;
import com.tencent.component.upload.UploadManager;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A photo is prepared for upload: scaled into its upload type's box and saved as a JPEG in the upload folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicUploadTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a single-colour bitmap as a JPEG at quality 90. The file name carries the size, so
     * each call gets its own file in the temporary folder.
     */
    private File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = folder.newFile(width + "x" + height + ".jpg");
        ImageUtil.saveBitmap(bitmap, file.getPath(), 90);
        return file;
    }

    private static int[] prepared(File source, int uploadType) {
        // The manager's context is set before onStart, which prepares the file using the manager.
        UploadManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        PicUploadTask task = new PicUploadTask();
        task.setUploadType(uploadType);
        task.setFile(source);
        task.onStart();
        // onStart must point the task at a new file, so the size read below is that of the
        // prepared copy, not the source.
        assertFalse(source.equals(task.getFile()));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes only the header, giving width and height without loading the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(task.getFile().getAbsolutePath(), bounds);
        // The size is read before onComplete, since the prepared file may be removed when the task
        // ends.
        task.onComplete();
        return new int[] {bounds.outWidth, bounds.outHeight};
    }

    @Test
    public void largePhotoIsScaledIntoItsTypesBox() throws Exception {
        // Type 0 halves 2400x1800 to 1200x900. In the next check, type 2 brings the portrait
        // 1800x2400 down by a quarter to 600x800. Both keep the 4:3 shape.
        int[] size = prepared(photo(2400, 1800), 0);
        assertEquals(1200, size[0]);
        assertEquals(900, size[1]);

        size = prepared(photo(1800, 2400), 2);
        assertEquals(600, size[0]);
        assertEquals(800, size[1]);
    }
}
