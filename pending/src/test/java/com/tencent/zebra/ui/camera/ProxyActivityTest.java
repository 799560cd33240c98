package com.tencent.zebra.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.tencent.ibg.camera.ui.activity.WatermarkCameraActivity;
import com.tencent.zebra.logic.data.ProxyData;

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
    @Test
    public void aCaptureRequestComesBackWithThePhotoAndTheCallersIds() throws Exception {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "answer/photo.jpg");
        Intent request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra("uid", "user-7").putExtra("sid", "session-3").putExtra("version", "2")
                .putExtra("output", Uri.fromFile(output));
        request.setClass(RuntimeEnvironment.getApplication(), ProxyActivity.class);
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class, request).create();
        ShadowActivity.IntentForResult camera = shadowOf(proxy.get()).getNextStartedActivityForResult();
        assertEquals(WatermarkCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        proxy.start().resume().pause().stop();

        // The camera saved its shot for the calling app.
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        FileOutputStream out = new FileOutputStream(shot);
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        out.close();
        WatermarkCameraActivity screen = Robolectric.buildActivity(WatermarkCameraActivity.class, camera.intent)
                .setup().get();
        Message saved = screen.messageHandler.obtainMessage(80013);
        Bundle data = new Bundle();
        data.putString("saving_path_for_third_app", shot.getAbsolutePath());
        saved.setData(data);
        saved.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        proxy.restart().start().resume();
        ShadowActivity answer = shadowOf(proxy.get());
        assertEquals(Activity.RESULT_OK, answer.getResultCode());
        Intent result = answer.getResultIntent();
        assertEquals("user-7", result.getStringExtra("uid"));
        assertEquals("session-3", result.getStringExtra("sid"));
        assertEquals(output.getPath(), result.getStringArrayExtra("output")[0]);
        assertEquals(7, output.length());
    }
}
