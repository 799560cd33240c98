/*
 * Checks that the camera-rotation settings screen's custom ActionBar shows the
 * camera_rotation_title string and that its home item finishes the activity.
 */
package com.tencent.zebra.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.mojime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingCameraRotationActivityTest {

    @Test
    public void theActionBarShowsItsTitleAndItsHomeItemClosesTheScreen() {
        SettingCameraRotationActivity activity =
                Robolectric.buildActivity(SettingCameraRotationActivity.class).setup().get();
        ActionBar actionBar = (ActionBar) activity.findViewById(R.id.id_action_bar);
        assertEquals(activity.getString(R.string.camera_rotation_title),
                actionBar.getTitleView().getText().toString());

        // The home item is found inside the action bar's own view tree, and its click alone must
        // finish the screen.
        actionBar.findViewById(R.id.id_action_bar_home_item).performClick();

        assertTrue(activity.isFinishing());
    }
}
