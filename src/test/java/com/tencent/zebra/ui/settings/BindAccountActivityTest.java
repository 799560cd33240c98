/*
 * Tests the account-binding screen for Weibo and Facebook against their static session classes.
 * setUp signs out of both before the activity is built, so every row starts unbound. Tapping an
 * unbound row binds whichever account is signed in and shows its name in the row's tail. Tapping a
 * bound row opens a confirmation that unbinds it. tail drains the main looper before reading, and
 * confirmUnbind presses the confirmation's negative button.
 */
package com.tencent.zebra.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.facebook.Session;
import com.sina.weibo.sdk.WeiboService;
import com.tencent.ibg.camera.social.account.WeiboManager;
import com.tencent.mojime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindAccountActivityTest {

    private BindAccountActivity activity;

    @Before
    public void setUp() {
        // The sign-in state is static and is read during setup, so it is cleared before the
        // activity is built.
        WeiboService.signOut();
        WeiboManager.getInstance().accessToken = null;
        Session.signIn(null);
        Session.getActiveSession().closeAndClearTokenInformation();
        activity = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
    }

    private String tail(int id) {
        // Idling first lets UI updates queued by a click or an unbind reach the TextView.
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void confirmUnbind() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Here the negative button is the one that confirms: the tests expect the account gone
        // after it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void weiboBindsTheSignedInAccountAndUnbindClearsIt() {
        String notBound = activity.getString(R.string.bind_account_notbound);
        // A tap while signed out binds nothing, and the tail keeps the not-bound text.
        activity.findViewById(R.id.bind_weibo_account).performClick();
        assertEquals(notBound, tail(R.id.bind_weibo_tail));

        WeiboService.signIn("1234567", "weibo_user");
        activity.findViewById(R.id.bind_weibo_account).performClick();
        assertEquals("weibo_user", tail(R.id.bind_weibo_tail));

        // On a bound row the tap opens the unbind confirmation instead of binding again.
        activity.findViewById(R.id.bind_weibo_account).performClick();
        confirmUnbind();
        assertEquals(notBound, tail(R.id.bind_weibo_tail));
    }

    @Test
    public void aRefusedWeiboUnbindKeepsTheAccountAndClosesItsProgress() {
        WeiboService.signIn("1234567", "weibo_user");
        activity.findViewById(R.id.bind_weibo_account).performClick();
        // Signing out after binding makes the later unbind fail. The tail keeps the name, the
        // unbind_fail toast shows and the progress dialog is dismissed.
        WeiboService.signOut();

        activity.findViewById(R.id.bind_weibo_account).performClick();
        confirmUnbind();

        assertEquals("weibo_user", tail(R.id.bind_weibo_tail));
        assertEquals(activity.getString(R.string.unbind_fail), ShadowToast.getTextOfLatestToast());
        // The latest dialog is the progress shown after confirming, and it must be closed even
        // though the unbind failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void facebookBindsTheSignedInAccountAndUnbindClearsIt() {
        // Only an active Facebook session is needed, so one tap binds and shows its user name.
        Session.signIn("Ann");
        activity.findViewById(R.id.bind_facebook_account).performClick();
        assertEquals("Ann", tail(R.id.bind_facebook_tail));

        activity.findViewById(R.id.bind_facebook_account).performClick();
        confirmUnbind();
        assertEquals(activity.getString(R.string.bind_account_notbound), tail(R.id.bind_facebook_tail));
    }
}
