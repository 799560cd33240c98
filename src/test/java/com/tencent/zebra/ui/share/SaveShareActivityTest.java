/*
 * Tests the save-and-share screen's routes for a 64 by 64 JPEG and for a list of GIFs. setUp
 * starts a loopback ShareServer and points the static upload URL at it. It also sets the global
 * context and makes external storage report free space, as the camera screens would before opening
 * this one. open destroys any previous activity and builds a new one for the photo, so each route
 * starts fresh. Routes that upload first finish off the main thread, so waitFor polls for their
 * result while draining the main looper. Uploads are numbered in order per server, so the share
 * page ids in a test count up from 0.
 */
package com.tencent.zebra.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.widget.h;
import com.sina.weibo.sdk.WeiboService;
import com.tencent.ibg.camera.social.account.WeiboManager;
import com.tencent.component.image.ImageUtil;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WeChatService;
import com.tencent.mojime.R;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.loadimage.GifEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import loopback.ShareServer;

@RunWith(RobolectricTestRunner.class)
public class SaveShareActivityTest {
    private ShareServer shareServer;
    private File photo;
    private ActivityController<SaveShareActivity> controller;

    @Before
    public void setUp() throws Exception {
        shareServer = new ShareServer();
        AddressUtil.SHARE_UPLOAD_URL = shareServer.uploadUrl();
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ImageUtil.saveBitmap(Bitmap.createBitmap(new int[64 * 64], 64, 64, Bitmap.Config.ARGB_8888), photo.getPath(), 90);
        WeChatService.reset();
        // What the camera screens set before they open this one.
        GlobalConfig.setContext(RuntimeEnvironment.getApplication());
        // The storage directory reports 100000 blocks in total, all of them free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // controller is null only when a test never built an activity.
            controller.pause().stop().destroy();
        }
        shareServer.stop();
        WeChatService.reset();
        WeiboService.signOut();
        WeiboManager.getInstance().accessToken = null;
        Session.getActiveSession().closeAndClearTokenInformation();
    }

    /**
     * A bare PackageInfo is enough to make the package manager report the package as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private SaveShareActivity open() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveShareActivity.class)
                .putExtra("IMAGEPATH", photo.getAbsolutePath());
        controller = Robolectric.buildActivity(SaveShareActivity.class, intent).setup();
        return controller.get();
    }

    private static String saveGif(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        GifEncoder encoder = new GifEncoder();
        encoder.start(out);
        // Four pixels for a 2 by 2 single-frame GIF, returned as an absolute path for the intent
        // list.
        encoder.addFrame(Bitmap.createBitmap(new int[4], 2, 2, Bitmap.Config.ARGB_8888));
        encoder.finish();
        out.close();
        return file.getAbsolutePath();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 250 times at 20 ms, about 5 s. The closing assert reports a condition that
        // never came true.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    @Test
    public void aPhotoGoesToTheChatAndToMomentsAsTheUploadedPage() throws Exception {
        install("com.tencent.mm");
        WeChatService.install(0x21020001);

        // A chat share sends the image itself at once, so the request is read without waiting.
        open().findViewById(R.id.saveshare_wechat).performClick();
        SendMessageToWX.Req chat = (SendMessageToWX.Req) WeChatService.sentRequests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertTrue(chat.message.mediaObject instanceof WXImageObject);

        // A moments share uploads first and sends the page later, so the test waits for the second
        // request. One stored file shows only this route uploaded.
        open().findViewById(R.id.saveshare_wechat_moment).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WeChatService.sentRequests.size() == 2;
            }
        });
        assertEquals(SendMessageToWX.Req.WXSceneTimeline,
                ((SendMessageToWX.Req) WeChatService.sentRequests.get(1)).scene);
        assertEquals(1, shareServer.fileCount());
    }

    @Test
    public void aPhotoIsUploadedThenPostedToFacebookAndOpenedInTheWeiboEditor() throws Exception {
        Session.signIn("tester");
        final SaveShareActivity facebook = open();
        facebook.findViewById(R.id.saveshare_facebook).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return h.posted().size() == 1;
            }
        });
        // The first upload on this server gets id 0, so the posted link ends in that id.
        assertEquals(shareServer.url() + "/share?id=0", h.posted().get(0).getString("link"));

        ShareEditActivityTest.signInToWeibo();
        SaveShareActivity weiboShare = open();
        final ShadowActivity weibo = Shadows.shadowOf(weiboShare);
        weiboShare.findViewById(R.id.saveshare_weibo).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return weibo.peekNextStartedActivityForResult() != null;
            }
        });
        Intent editor = weibo.getNextStartedActivityForResult().intent;
        assertEquals(ShareEditActivity.class.getName(), editor.getComponent().getClassName());
        // The weibo upload is the second on this server, so its page has id 1, and the server now
        // holds two files.
        assertEquals(shareServer.url() + "/share?id=1", editor.getStringExtra(ShareEditActivity.EXTRA_URL));
        assertEquals(2, shareServer.fileCount());
    }

    @Test
    public void aPhotoIsHandedToQqWhatsAppLineAndOtherAppsByIntent() {
        install("com.tencent.mobileqq");
        install("com.whatsapp");
        install("jp.naver.line.android");
        // The routes below attach the photo as a file Uri built from its absolute path.
        Uri stream = Uri.parse("file://" + photo.getAbsolutePath());
        SaveShareActivity activity = open();
        ShadowActivity share = Shadows.shadowOf(activity);

        activity.findViewById(R.id.saveshare_qq).performClick();
        // QQ is addressed by an explicit activity component, WhatsApp and LINE only by package.
        // The other-apps route wraps its intent in a chooser started for a result.
        Intent qq = share.getNextStartedActivity();
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", qq.getComponent().getClassName());
        assertEquals(stream, qq.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.saveshare_whatsapp).performClick();
        Intent whatsapp = share.getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(stream, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.saveshare_line).performClick();
        Intent line = share.getNextStartedActivity();
        assertEquals("jp.naver.line.android", line.getPackage());
        assertEquals(Intent.ACTION_SEND, line.getAction());

        activity.findViewById(R.id.saveshare_other).performClick();
        Intent chooser = share.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent other = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(other);
        assertEquals(stream, other.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theSelectedGifIsSharedWhenAnEarlierOneOfTheListIsMissing() throws Exception {
        // Guards the shared GIF and the page count against list entries whose file is not there.
        install("com.tencent.mm");
        WeChatService.install(0x21020001);
        // This path is never written. The list is missing, second, last, and position 2 selects
        // the last.
        String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mojime_1003_1_0.gif").getAbsolutePath();
        String last = saveGif("mojime_1003_3_0.gif");
        // What the saved works screen sends when its third GIF is tapped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveShareActivity.class)
                .putStringArrayListExtra(SaveShareActivity.EXTRA_GIFS_LIST_PATH,
                        new ArrayList<String>(Arrays.asList(missing, saveGif("mojime_1003_2_0.gif"), last)))
                .putExtra(SaveShareActivity.EXTRA_SELECT_POSITION, 2)
                .putExtra(SaveShareActivity.EXTRA_STICKER_FROM_MYWORK, true);
        controller = Robolectric.buildActivity(SaveShareActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();

        // The missing entry is dropped, so two pages remain and the selected GIF shows as 2 of 2.
        assertEquals("2/2", ((TextView) controller.get().findViewById(R.id.emotion_page_item)).getText().toString());
        controller.get().findViewById(R.id.saveshare_wechat).performClick();
        SendMessageToWX.Req chat = (SendMessageToWX.Req) WeChatService.sentRequests.get(0);
        // The shared emoji is the selected file, not the one at the shifted index.
        assertEquals(last, ((WXEmojiObject) chat.message.mediaObject).emojiPath);
    }
}
