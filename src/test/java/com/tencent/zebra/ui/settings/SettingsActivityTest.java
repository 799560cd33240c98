/*
 * Drives the settings activity under Robolectric: it clicks rows and checks the intent each one
 * starts, the page a dialog's web view loads, or the dialogs the update check shows. Before each
 * test a local update server is started, the static update address is pointed at it, and then the
 * activity is built. After each test the server is stopped and the address restored. The update
 * tests run their check on another thread, so they pump the main looper and poll the latest dialog
 * until a ten-second deadline.
 */
package com.tencent.zebra.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.mojime.R;
import com.tencent.zebra.ui.guidepage.GuidePageActivity;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import loopback.UpdateServer;

/** Each row of the settings screen opens what it names; the update row asks the update server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * This is read when the test instance is built, before setUp reassigns the static field, so
     * tearDown can put the original address back for later tests.
     */
    private final String updateUrl = AddressUtil.UPDATE_URL;
    private UpdateServer server;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new UpdateServer();
        // The address is set before the activity is built, so every click in the test already
        // targets the local server.
        AddressUtil.UPDATE_URL = server.url() + "/onlineupdate/update.php";
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        AddressUtil.UPDATE_URL = updateUrl;
    }

    /**
     * Returns the next intent Robolectric recorded, or null if the click started none; a null
     * makes the caller's getComponent call throw.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Searches the tree depth-first and returns the first WebView in child order, or null when the
     * subtree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String webPageShownBy(int id) {
        activity.findViewById(id).performClick();
        // The click must open the dialog synchronously, so the latest dialog is the one it opened;
        // its decor view must contain a WebView, or shadowOf is handed null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return Shadows.shadowOf(findWebView(dialog.getWindow().getDecorView())).getLastLoadedUrl();
    }

    @Test
    public void eachRowOpensWhatItNames() {
        assertEquals(BindAccountActivity.class.getName(), click(R.id.bind_account).getComponent().getClassName());
        assertEquals(SettingFeedbackActivity.class.getName(), click(R.id.setting_feedback).getComponent().getClassName());
        assertEquals(GuidePageActivity.class.getName(), click(R.id.setting_help).getComponent().getClassName());
        assertEquals("market://details?id=com.tencent.mojime", click(R.id.setting_rate_us).getDataString());
        assertEquals("http://www.app.example/terms_service.html", webPageShownBy(R.id.setting_terms_of_service));
        assertEquals("http://www.app.example/privacy_policy.html", webPageShownBy(R.id.setting_privacy_policy));
    }

    /** The update server holds a release of that version code. */
    private void release(int versionCode) {
        Map<String, String> release = new HashMap<String, String>();
        release.put("versioncode", String.valueOf(versionCode));
        release.put("versionname", "9.9");
        release.put("whatisnew", "faster stickers");
        release.put("url", "http://127.0.0.1/mojime.apk");
        release.put("force_update_ver", "0");
        release.put("enable_startup_tips", "0");
        release.put("title", "New version");
        release.put("btn1", "Update");
        release.put("btn2", "Later");
        server.setRelease(release);
    }

    /** The dialog the update row ends on. */
    private AlertDialog updateDialog() throws InterruptedException {
        // Once the deadline passes, the method returns whatever it last saw, which may be null or
        // still the progress dialog, and the caller's assertions then fail.
        long end = System.currentTimeMillis() + 10000;
        AlertDialog dialog = null;
        // The progress dialog shows first; the update dialog comes from the network thread.
        while ((dialog == null || dialog instanceof ProgressDialog) && System.currentTimeMillis() < end) {
            // This runs work posted to the main thread, so a dialog posted by the network thread
            // gets shown; the sleep gives that thread time to progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        return dialog;
    }

    @Test
    public void theUpdateRowStoresANewerVersionAndShowsItsDialog() throws Exception {
        // The code is one above the installed one, so the server's release counts as newer.
        int newer = QPUtil.getAppVersionCode(activity) + 1;
        release(newer);

        activity.findViewById(R.id.notify_update).performClick();
        // The update badge is hidden as soon as the row is clicked, before any reply arrives.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_update).getVisibility());

        AlertDialog dialog = updateDialog();
        assertEquals("faster stickers", Shadows.shadowOf(dialog).getMessage().toString());
        assertEquals(newer, SharePreferenceUtil.getPreference(activity, "com.tencent.mojime.notify.user")
                .getInt("notifynewver", 0));
    }

    @Test
    public void theUpdateRowSaysTheInstalledVersionIsTheLatest() throws Exception {
        // The release has the same code as the installed app, so no update should be offered.
        release(QPUtil.getAppVersionCode(activity));

        activity.findViewById(R.id.notify_update).performClick();

        AlertDialog dialog = updateDialog();
        assertEquals(activity.getString(R.string.lastest_version), Shadows.shadowOf(dialog).getMessage().toString());
        // the network thread serves the dialog until it is closed, then ends
        Thread shower = ((Handler) ReflectionHelpers.getField(dialog, "mHandler")).getLooper().getThread();
        dialog.dismiss();
        shower.join(5000);
        assertFalse(shower.isAlive());
    }

    @Test
    public void theUpdateRowWithNoReleaseEndsItsSpinner() throws Exception {
        // No release is set here, so the spinner must still close within the same ten-second
        // deadline.
        activity.findViewById(R.id.notify_update).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 10000;
        while (spinner.isShowing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertFalse(spinner.isShowing());
    }
}
