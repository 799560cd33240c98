/*
 * Shows a TYPE_ACTION_BAR StyleableDialog on a plain activity, adds one full-size view as its
 * content, and wires the left click listener to dismiss the dialog. The test then checks both
 * where that content sits relative to the bar and that the bar's home item closes the dialog.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mojime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page in an action-bar dialog (the guide's terms pages) sits under the bar, whose home button closes it. */
@RunWith(RobolectricTestRunner.class)
public class StyleableDialogTest {
    @Test
    public void pageSitsUnderTheBarAndHomeClosesIt() {
        // A plain Activity set up by Robolectric gives the dialog a window to show on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StyleableDialog dialog = new StyleableDialog(activity, StyleableDialog.TYPE_ACTION_BAR);
        View page = new View(activity);
        dialog.addContentView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

        // The page's parent is the column that also holds the bar. Index 0 is the bar and index 1
        // the page, so content added after the bar goes under it.
        ViewGroup column = (ViewGroup) page.getParent();
        assertSame(dialog.getTopActionBar(), column.getChildAt(0));
        assertSame(page, column.getChildAt(1));
        assertTrue(dialog.isShowing());
        // Clicking the home item runs the listener given to setLeftClickListener, which dismisses
        // the dialog.
        dialog.getTopActionBar().findViewById(R.id.id_action_bar_home_item).performClick();
        assertFalse(dialog.isShowing());
    }
}
