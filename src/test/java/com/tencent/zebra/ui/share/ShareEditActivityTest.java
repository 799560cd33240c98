/*
 * Drives ShareEditActivity under Robolectric to check that a typed post reaches WeiboService only
 * when a Weibo session exists. openEditor writes a tiny GIF file into the app cache and launches
 * the activity with its path and a share URL. send types into the content field, clicks send and
 * pumps the main looper until the activity finishes. signInToWeibo sets both WeiboService's
 * signed-in user and WeiboManager's accessToken, and tearDown clears both, so every test starts
 * signed out.
 */
package com.tencent.zebra.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.sina.weibo.sdk.WeiboService;
import com.sina.weibo.sdk.a.a_2;
import com.tencent.ibg.camera.social.account.WeiboManager;
import com.tencent.mojime.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareEditActivityTest {
    @After
    public void tearDown() {
        WeiboService.signOut();
        WeiboManager.getInstance().accessToken = null;
    }

    private ShareEditActivity openEditor() throws Exception {
        // The file holds only the six ASCII bytes GIF89a, which is enough to give the extra a path
        // that exists.
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.gif");
        FileOutputStream out = new FileOutputStream(gif);
        out.write("GIF89a".getBytes("US-ASCII"));
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareEditActivity.class)
                .putExtra(ShareEditActivity.EXTRA_PATH, gif.getAbsolutePath())
                .putExtra(ShareEditActivity.EXTRA_URL, "http://127.0.0.1/share?id=7");
        return Robolectric.buildActivity(ShareEditActivity.class, intent).setup().get();
    }

    private static void send(Activity editor, String text) throws InterruptedException {
        ((EditText) editor.findViewById(R.id.content)).setText(text);
        editor.findViewById(R.id.send).performClick();
        // The loop runs at most 100 rounds of 20 ms, about 2 seconds, giving background work time
        // to post back to the main thread. It stops early once the activity finishes; a send that
        // never finishes uses up all the rounds.
        for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The user 1001 signed in to Weibo, with the token the app keeps. */
    static void signInToWeibo() {
        WeiboService.signIn("1001", "tester");
        Bundle token = new Bundle();
        token.putString("uid", "1001");
        token.putString("access_token", WeiboService.issueToken());
        token.putString("expires_in", "3600");
        WeiboManager.getInstance().accessToken = a_2.a(token);
    }

    @Test
    public void aPostWithTextGoesOutWithTheShareLink() throws Exception {
        signInToWeibo();
        ShareEditActivity editor = openEditor();
        // Counting before the send keeps the check right even if statuses from earlier tests
        // remain in WeiboService's list.
        int posted = WeiboService.postedStatuses().size();

        send(editor, "My face http://127.0.0.1/share");

        assertEquals(posted + 1, WeiboService.postedStatuses().size());
        // The typed text ends with the share URL without its query, yet the posted status carries
        // the full EXTRA_URL value, ?id=7 included.
        assertEquals("My face http://127.0.0.1/share?id=7", WeiboService.postedStatuses().get(posted));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
    }

    @Test
    public void aPostWithoutAWeiboSessionIsNotSent() throws Exception {
        ShareEditActivity editor = openEditor();
        int posted = WeiboService.postedStatuses().size();

        send(editor, "My face http://127.0.0.1/share");

        assertEquals(posted, WeiboService.postedStatuses().size());
        // Without a session the activity stays open, so send spends its whole wait before this
        // check.
        assertFalse(editor.isFinishing());
    }
}
