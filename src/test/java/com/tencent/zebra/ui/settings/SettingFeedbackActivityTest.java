/*
 * Tests the feedback form against a loopback XmlServer. setUp points the static FEEDBACK_URL at
 * the server and gives the app package one known signature before the activity is built. tearDown
 * stops the server and restores the URL, so later tests see the original value. Sending posts the
 * mail and content fields and finishes the screen. An empty text keeps send disabled, and a
 * malformed mail is refused with a toast. Typing the hashkey command into the contact field writes
 * a digest of the signature into the text.
 */
package com.tencent.zebra.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.Signature;
import android.widget.EditText;

import com.tencent.ibg.library.ApplicationHolder;
import com.tencent.mojime.R;
import com.tencent.zebra.util.AddressUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.Base64;

import loopback.XmlServer;

/** The feedback form against the loopback feedback server. */
@RunWith(RobolectricTestRunner.class)
public class SettingFeedbackActivityTest {

    /**
     * The only signature of the package. The hashkey test digests this same array, so only the
     * match between the two uses matters.
     */
    private static final byte[] SIGNATURE = {0x30, 0x01, 0x02, 0x03};

    /**
     * Kept so tearDown can put the static URL back.
     */
    private final String feedbackUrl = AddressUtil.FEEDBACK_URL;
    private XmlServer server;
    private SettingFeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        server = new XmlServer();
        AddressUtil.FEEDBACK_URL = server.url() + "/fcgi-bin/feedback";
        // The app as installed: signed, as every installed package is.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.tencent.mojime").signatures =
                new Signature[] {new Signature(SIGNATURE)};
        // Built last, after the URL and signature are in place, because the activity may read
        // either while it is created.
        activity = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        AddressUtil.FEEDBACK_URL = feedbackUrl;
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void send() {
        activity.findViewById(R.id.send).performClick();
    }

    @Test
    public void mailAndTextReachTheServerAndTheFormCloses() throws Exception {
        field(R.id.setting_contact).setText("ann@example.org");
        field(R.id.setting_content).setText("the flash stays on");
        send();

        // Sending runs over the network off the main thread, so this idles the looper every 10 ms
        // for up to 10 s until the form finishes.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.feedback_send_succeed), ShadowToast.getTextOfLatestToast());
        // Each entry of server.feedback maps the posted form fields by name.
        assertEquals("ann@example.org", server.feedback.get(0).get("mail"));
        assertEquals("the flash stays on", server.feedback.get(0).get("content"));
    }

    @Test
    public void anEmptyTextOrAnInvalidMailIsRefused() throws Exception {
        field(R.id.setting_contact).setText("ann@example.org");
        // With the content empty the send button is disabled, so the click that follows must reach
        // nothing.
        assertFalse(activity.findViewById(R.id.send).isEnabled());
        send();

        // A mail without an at sign is refused with the feedback_invalid_email toast even when the
        // text is filled in.
        field(R.id.setting_contact).setText("ann.example.org");
        field(R.id.setting_content).setText("the flash stays on");
        send();
        assertEquals(activity.getString(R.string.feedback_invalid_email), ShadowToast.getTextOfLatestToast());

        // The wait and idle give any stray request time to reach the server before checking that
        // none arrived.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(server.feedback.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theHashkeyCommandPutsTheSigningKeyHashIntoTheText() throws Exception {
        field(R.id.setting_contact).setText("//hashkey");

        // "SHA" names SHA-1. The expected text is the standard Base64 of the digest plus a
        // trailing newline.
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(SIGNATURE)) + "\n";
        assertEquals(expected, field(R.id.setting_content).getText().toString());
    }
}
