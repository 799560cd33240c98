/*
 * Robolectric tests that drive PhotoPreviewActivity over real JPEG files in the cache directory.
 * savePhoto writes each file, previewOf passes the absolute paths in EXTRA_LIST, and
 * deleteShownPhoto goes through the delete button and its confirmation. The tests read the title
 * counter, the share intent, the files left on disk and the result the activity returns on back.
 * The second test also checks that the shown list and the record of deleted paths come through a
 * recreation.
 */
package com.tencent.zebra.ui.preivew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.tencent.component.image.ImageUtil;
import com.tencent.mojime.R;
import com.tencent.zebra.ui.share.SaveShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {
    /**
     * Writes a 16 by 16 bitmap at JPEG quality 90 and returns the File, so a test can later check
     * whether the activity removed it.
     */
    private static File savePhoto(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageUtil.saveBitmap(Bitmap.createBitmap(new int[16 * 16], 16, 16, Bitmap.Config.ARGB_8888), file.getPath(), 90);
        return file;
    }

    /**
     * Paths keep the argument order, and the first argument is the photo shown first: the tests
     * expect the title "1/2" and a share of the first file.
     */
    private static Intent previewOf(File... photos) {
        String[] paths = new String[photos.length];
        for (int i = 0; i < photos.length; i++) {
            paths[i] = photos[i].getAbsolutePath();
        }
        return new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putExtra(PhotoPreviewActivity.EXTRA_LIST, paths);
    }

    /** Deletes the photo on show through the delete button and its confirmation. */
    private static void deleteShownPhoto(PhotoPreviewActivity activity) {
        activity.findViewById(R.id.preview_photo_btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Runs the work queued on the main looper by the confirmation, so callers see the photo
        // already gone.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePagedPhotoIsSharedAndADeleteRemovesIt() throws Exception {
        File first = savePhoto("first.jpg");
        File second = savePhoto("second.jpg");
        PhotoPreviewActivity activity =
                Robolectric.buildActivity(PhotoPreviewActivity.class, previewOf(first, second)).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.preview_photo_text_title);
        assertEquals("1/2", title.getText().toString());

        activity.findViewById(R.id.preview_photo_btn_share).performClick();
        // The share screen is started for a result, so the intent is read from the
        // started-for-result queue rather than the plain one.
        Intent share = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SaveShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(first.getAbsolutePath(), share.getStringExtra("IMAGEPATH"));

        deleteShownPhoto(activity);

        // Only the file on show is deleted. The total drops to 1 and the title stays on index 1,
        // now held by the second photo.
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals("1/1", title.getText().toString());
    }

    @Test
    public void aDeletionOutlivesTheActivityBeingRecreated() throws Exception {
        // Guards the photo list and the deletions across a recreation (e.g. a rotation).
        File first = savePhoto("first.jpg");
        File second = savePhoto("second.jpg");
        ActivityController<PhotoPreviewActivity> controller =
                Robolectric.buildActivity(PhotoPreviewActivity.class, previewOf(first, second)).setup();
        deleteShownPhoto(controller.get());

        // The controller's intent still lists both paths, so "1/1" after recreate shows the list
        // comes from saved state, not from the intent.
        PhotoPreviewActivity activity = controller.recreate().get();

        assertEquals("1/1", ((TextView) activity.findViewById(R.id.preview_photo_text_title)).getText().toString());
        activity.onBackPressed();
        // On back the activity reports RESULT_CHANGED and lists exactly the deleted path in
        // EXTRA_LIST_DELETED, so the caller can drop it.
        assertEquals(PhotoPreviewActivity.RESULT_CHANGED, Shadows.shadowOf(activity).getResultCode());
        assertArrayEquals(new String[] {first.getAbsolutePath()}, Shadows.shadowOf(activity).getResultIntent()
                .getStringArrayExtra(PhotoPreviewActivity.EXTRA_LIST_DELETED));
    }
}
