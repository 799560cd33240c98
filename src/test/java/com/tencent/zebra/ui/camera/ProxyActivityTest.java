/*
 * Tests ProxyActivity as the handler of other apps' ACTION_IMAGE_CAPTURE requests. capture()
 * resolves the implicit request and checks that the proxy forwards it for a result to
 * WatermarkCameraActivity. It then plays the camera's side by writing a shot file and posting the
 * camera's save message, and resumes the proxy to read its answer. Two captures run in a row, so
 * each answer must carry its own output path and bytes, plus the caller's uid and sid.
 */
package com.tencent.zebra.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.tencent.ibg.camera.ui.activity.WatermarkCameraActivity;
import com.tencent.mojime.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProxyActivityTest {
    /** The servers the camera's data comes from, on loopback. */
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Another app's implicit capture request, answered with the shot (of the given bytes) that the
     * camera saved for it; returns the answer.
     */
    private static Intent capture(File output, byte[] shotBytes) throws Exception {
        Intent request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra("uid", "user-7").putExtra("sid", "session-3").putExtra("version", "2")
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        // MATCH_DEFAULT_ONLY resolves the way an implicit startActivity would, so this checks that
        // the manifest routes the action to ProxyActivity.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(request, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(ProxyActivity.class.getName(), handler.activityInfo.name);
        request.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class, request).setup();
        // The proxy must stay open while it waits for the camera's result.
        assertFalse(proxy.get().isFinishing());
        ShadowActivity.IntentForResult camera = shadowOf(proxy.get()).getNextStartedActivityForResult();
        assertEquals(WatermarkCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // Pausing and stopping stands in for the proxy going behind the camera; it is brought back
        // after the camera finishes.
        proxy.pause().stop();

        // The camera saved its shot for the calling app.
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        FileOutputStream out = new FileOutputStream(shot);
        out.write(shotBytes);
        out.close();
        WatermarkCameraActivity screen = Robolectric.buildActivity(WatermarkCameraActivity.class, camera.intent)
                .setup().get();
        // The message is obtained from the camera's own handler, so the camera handles it; the
        // bundle carries the shot's path under saving_path_for_third_app.
        Message saved = screen.messageHandler.obtainMessage(80013);
        Bundle data = new Bundle();
        data.putString("saving_path_for_third_app", shot.getAbsolutePath());
        saved.setData(data);
        saved.sendToTarget();
        // Idling runs the posted message, after which the camera must be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        // Back at the front, the proxy must have set RESULT_OK and its answer intent.
        proxy.restart().start().resume();
        ShadowActivity answer = shadowOf(proxy.get());
        assertEquals(Activity.RESULT_OK, answer.getResultCode());
        return answer.getResultIntent();
    }

    @Test
    public void eachCaptureRequestComesBackWithItsOwnPhotoAndTheCallersIds() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // The test never creates the answer directory, and File.length() is 0 for a missing file,
        // so a length of 7 shows the seven shot bytes landed at the requested path.
        File first = new File(cache, "answer/photo.jpg");
        Intent result = capture(first, new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        assertEquals("user-7", result.getStringExtra("uid"));
        assertEquals("session-3", result.getStringExtra("sid"));
        // The answer's "output" is a string array whose first element is the path the caller asked
        // for.
        assertEquals(first.getPath(), result.getStringArrayExtra("output")[0]);
        assertEquals(7, first.length());

        File second = new File(cache, "answer/second.jpg");
        result = capture(second, new byte[] {(byte) 0xFF, (byte) 0xD8, 4, 5, (byte) 0xFF, (byte) 0xD9});
        assertEquals(second.getPath(), result.getStringArrayExtra("output")[0]);
        assertEquals(6, second.length());
    }
}
