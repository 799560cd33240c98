/*
 * Each test reads something that only the app's manifest or resources supply: the package name and
 * a string resource's English text, the OpenUDID service found by its action and answering over a
 * binder, and the chat SDK's entry name resolving through an alias to WXEntryActivity.
 */
package com.tencent.mojime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;

import com.tencent.ibg.camera.wxapi.WXEntryActivity;
import com.tencent.zebra.util.OpenUDIDService;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.report.DataReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Robolectric runs on the app's own manifest and resources. */
@RunWith(RobolectricTestRunner.class)
public class AppManifestTest {

    @Test
    public void unmountedStorageRefusesThePhotoWithTheAppsOwnMessage() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.tencent.mojime", app.getPackageName());
        // With storage unmounted, isSdcardCanTakePhoto returns false and shows a toast, and idling
        // the main looper lets the toast appear.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        assertFalse(StorageUtil.isSdcardCanTakePhoto(app));
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.error_sdcard_unavailable), ShadowToast.getTextOfLatestToast());
        // Comparing with the literal text as well checks that the default English strings are the
        // ones loaded.
        assertEquals("The SD card is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openUdidServiceIsDeclaredAndAnswersTheIdPushIsPolledWith() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(new Intent("org.OpenUDID.GETUDID"), 0);
        assertNotNull(info);
        assertEquals(OpenUDIDService.class.getName(), info.serviceInfo.name);

        // setupService creates the service, and onBind returns the binder that the transact call
        // below goes through.
        IBinder binder = Robolectric.setupService(OpenUDIDService.class).onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Sends int 7 with code 1; the reply must echo 7 and then carry DataReport's device id.
        data.writeInt(7);
        data.setDataPosition(0);
        binder.transact(1, data, reply, 0);
        reply.setDataPosition(0);
        assertEquals(7, reply.readInt());
        assertEquals(DataReport.getInstance().getDevId(), reply.readString());
    }

    @Test
    public void theChatAppsEntryNameResolvesToTheEntryScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The name under the package's wxapi path is declared as an alias. Resolving it gives
        // WXEntryActivity as targetActivity, and the alias is exported so other apps can start it.
        Intent intent = new Intent().setClassName(app, "com.tencent.mojime.wxapi.WXEntryActivity");
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(WXEntryActivity.class.getName(), info.activityInfo.targetActivity);
        assertTrue(info.activityInfo.exported);
    }
}
