/*
 * Launches the app under Robolectric through a shared Host, which runs intents, records the
 * activities they start and serves fake update and country servers. Each test first seeds the
 * "setting_infos" preferences, because the stored first-run flag and version name decide where the
 * launch goes. The tests check which screen the launch ends on, what each home button opens, the
 * update dialog built from the update server's release map, the guide after a version change, and
 * the country code the start looks up and stores. setUp makes a fresh Host and clears the static
 * running flag, and tearDown stops the host after every test.
 */
package com.tencent.ibg.camera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.tencent.mojime.R;
import com.tencent.mojime.start.Host;
import com.tencent.zebra.ui.guidepage.GuidePageActivity;
import com.tencent.zebra.ui.preivew.PreviewActivity;
import com.tencent.zebra.ui.settings.SettingsActivity;
import com.tencent.zebra.util.QPUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The program's start from the launcher intent to the home screen and what the home screen opens. */
@RunWith(RobolectricTestRunner.class)
public class MajorActivityTest {
    /**
     * Built anew for each test; the activities it started and the servers it runs end with its
     * stop in tearDown.
     */
    private Host host;
    private Context context;

    @Before
    public void setUp() throws Exception {
        host = new Host(null);
        context = RuntimeEnvironment.getApplication();
        // a home screen of an earlier test is still counted as running (its process never ends here)
        MajorActivity.activityRunning = false;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A later run of the same version: no first-run set-up, no guide. */
    private void installedBefore(String versionName) {
        // Mode 0 is the private mode. commit writes synchronously, so the values are in place
        // before the launch reads them. Passing the installed version name leads straight to the
        // home screen; an older name such as "0.1" sends the launch to the guide instead.
        context.getSharedPreferences("setting_infos", 0).edit().putBoolean("first_run", false)
                .putString("version_name", versionName).commit();
    }

    @Test
    public void launcherIntentEndsOnTheHomeScreenWithItsButtons() throws Exception {
        installedBefore(QPUtil.getAppVersionName(context));
        // run starts the intent and returns the last activity the chain ends on, here the home
        // screen.
        Activity last = host.run(host.launcherIntent());

        // The launcher's target is SupportActivity, which hands on and finishes itself, so the
        // chain is exactly two screens.
        assertEquals(SupportActivity.class, host.activities.get(0).getClass());
        assertTrue(host.activities.get(0).isFinishing());
        assertEquals(MajorActivity.class, last.getClass());
        assertEquals(2, host.activities.size());
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // this checks the buttons really appear.
        for (int button : new int[] {R.id.btn_sticker_heads, R.id.btn_interactive, R.id.btn_saved, R.id.btn_setting}) {
            assertTrue(last.findViewById(button).isShown());
        }
    }

    @Test
    public void eachHomeButtonOpensItsScreen() throws Exception {
        installedBefore(QPUtil.getAppVersionName(context));
        Activity home = host.run(host.launcherIntent());
        // HashMap order is unspecified, but each click is checked against the next started intent
        // at once, so the order of the buttons does not matter.
        Map<Integer, Class<?>> screens = new HashMap<Integer, Class<?>>();
        screens.put(R.id.btn_sticker_heads, DemotionCameraActivity.class);
        screens.put(R.id.btn_interactive, InterDEmotionStartActivity.class);
        screens.put(R.id.btn_saved, PreviewActivity.class);
        screens.put(R.id.btn_setting, SettingsActivity.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            home.findViewById(screen.getKey()).performClick();
            // getNextStartedActivity removes the oldest started intent from the application's
            // queue, pairing each click with the intent it produced.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screen.getValue().getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void newerVersionFromTheUpdateServerShowsTheUpdateDialog() throws Exception {
        installedBefore(QPUtil.getAppVersionName(context));
        Map<String, String> release = new HashMap<String, String>();
        // One above the installed version code, so the release the server offers counts as newer.
        release.put("versioncode", String.valueOf(QPUtil.getAppVersionCode(context) + 1));
        release.put("versionname", "9.9");
        release.put("force_update_ver", "0");
        release.put("enable_startup_tips", "1");
        release.put("title", "New version");
        release.put("whatisnew", "Faster stickers");
        release.put("url", "http://market.example/mojime");
        release.put("btn1", "Update");
        release.put("btn2", "Later");
        // The release map is what the fake update server answers with when the start checks for
        // updates.
        host.updateServer.setRelease(release);

        host.run(host.launcherIntent());
        AlertDialog dialog = null;
        // The dialog comes from another thread, so this polls up to 100 times at 50 ms, which
        // gives about 5 seconds.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(dialog);
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        assertEquals("Faster stickers", shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        // "Later" closes it, and the network thread that served it ends
        Thread shower = ((Handler) ReflectionHelpers.getField(dialog, "mHandler")).getLooper().getThread();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waits at most 5 seconds for that thread to end after the negative button is pressed.
        shower.join(5000);
        assertFalse(shower.isAlive());
    }

    @Test
    public void versionChangeOpensTheGuide() throws Exception {
        // "0.1" differs from the installed version name, so the launch treats this as a version
        // change.
        installedBefore("0.1");
        Activity last = host.run(host.launcherIntent());

        assertEquals(GuidePageActivity.class, last.getClass());
        // After showing the guide, the launch stores the current version name in place of "0.1".
        assertEquals(QPUtil.getAppVersionName(context),
                context.getSharedPreferences("setting_infos", 0).getString("version_name", null));
    }

    @Test
    public void theCountryTheStartLooksUpIsTheOneTheAppGoesBy() throws Exception {
        installedBefore(QPUtil.getAppVersionName(context));
        // The fake country server answers "DE" to the start's lookup.
        host.countryServer.setCountry("DE");
        Activity home = host.run(host.launcherIntent());
        // The lookup finishes asynchronously; this settles the host up to 20 times until the
        // looked-up code is stored under "iptocountrycode".
        for (int i = 0; i < 20 && context.getSharedPreferences("setting_infos", 0).getString("iptocountrycode", null) == null; i++) {
            host.settle();
        }
        // signed, as an installed app is: the feedback form reads the signature as the contact is typed
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1})};
        home.findViewById(R.id.btn_setting).performClick();
        // startNext starts the settings screen that the click queued; the feedback click then
        // queues the feedback form, which the next startNext returns.
        host.startNext().findViewById(R.id.setting_feedback).performClick();
        Activity feedback = host.startNext();
        // the feedback form's command that shows the country the app goes by
        ((EditText) feedback.findViewById(R.id.setting_contact)).setText("//iso");

        // The command's answer is written into the content field, and it must be the country
        // stored by the start.
        assertEquals("DE", ((EditText) feedback.findViewById(R.id.setting_content)).getText().toString());
    }
}
