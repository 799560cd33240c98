/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the intent to the IWXAPI, which
 * calls back onReq or onResp on this activity. A request of type 3 opens PreviewActivity as an
 * image-capture flow that carries the caller's extras. Type 4 is handled as a ShowMessageFromWX
 * request. Any response, and both handled request types, finish the activity, while autoLogin
 * survives recreation through the saved-state bundle.
 */
package com.tencent.ibg.camera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.zebra.ui.preivew.PreviewActivity;

import java.util.Arrays;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;
    static private String fromWxKey = "isFromWX";
    boolean autoLogin = true;

    /**
     * Compares the first signing certificate of the calling package, byte for byte, with that of
     * the package named below. getCallingPackage is null unless the activity was started for a
     * result; that case, an unknown package or any other exception leaves the result false.
     */
    boolean verifySignature() {
        boolean ret = false;
        try {
            PackageManager pm = getPackageManager();
            String apkName = getCallingPackage();
            PackageInfo pi = pm.getPackageInfo(apkName,
                    PackageManager.GET_SIGNATURES);
            Signature signature[] = pi.signatures;
            byte[] apkSignature = signature[0].toByteArray();

            PackageInfo mypi = pm.getPackageInfo("com.tencent.ibg.camera",
                    PackageManager.GET_SIGNATURES);

            byte[] mypkinfo = mypi.signatures[0].toByteArray();

            ret = mypkinfo != null ? Arrays.equals(mypkinfo, apkSignature) : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ibg WXEntryActivity", "onCreate create WXAPI");

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored only on recreation; a fresh launch keeps the default true.
            autoLogin = savedInstanceState.getBoolean(fromWxKey);
        }

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(fromWxKey, autoLogin);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because openPreview copies extras from getIntent(); without it a
        // reused instance would forward the extras of its first launch.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

        switch (req.getType()) {
            case 3:
                // WeChat asks for content: open the camera preview
                openPreview();
                break;
            case 4:
                // A request of another class arriving with this type would throw
                // ClassCastException here.
                ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
                showMessage(showReq);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        finish();
    }

    private void openPreview() {

        // Requires the application object to be a GalleryAppImpl, whose load-from-third-app flag
        // is set before the preview starts.
        GalleryAppImpl app = (GalleryAppImpl) getApplicationContext();
        app.setLoadFromThirdApp(true);
        Intent intent = new Intent(WXEntryActivity.this, PreviewActivity.class);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // Copies every extra of the current intent into the preview intent, then adds
        // isFromWeixin=true.
        intent.putExtras(getIntent());
        intent.putExtra("isFromWeixin", true);
        // NEW_TASK with CLEAR_TOP starts PreviewActivity in a task and clears activities above an
        // existing instance; EXCLUDE_FROM_RECENTS keeps that task out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);

        // Finishing right after the start keeps this entry activity off the back stack.
        finish();
    }

    private void showMessage(ShowMessageFromWX.Req req) {
        WXMediaMessage mWXMediaMessage = req.message;

        // Expects the message's media object to be a WXAppExtendObject; any other media type
        // throws ClassCastException.
        WXAppExtendObject obj = (WXAppExtendObject) mWXMediaMessage.mediaObject;
        StringBuffer msg = new StringBuffer();
        msg.append("description: ");
        msg.append(mWXMediaMessage.description);
        msg.append("\n");
        msg.append("extInfo: ");
        msg.append(obj.extInfo);
        msg.append("\n");
        msg.append("filePath: ");
        msg.append(obj.filePath);

        finish();
    }
}
