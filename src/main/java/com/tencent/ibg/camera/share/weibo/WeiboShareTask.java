package com.tencent.ibg.camera.share.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.tencent.ibg.utils.utils.FileUtils;
import com.tencent.mojime.R;

import java.io.File;

/**
 * Posts a Weibo status with the picture at imagePath in the background. The sending dialog closes
 * when the post ends; a sent status gives the editor RESULT_OK and closes it, a failed one leaves
 * it open with a toast.
 */
public class WeiboShareTask extends AsyncTask<Void, Void, Boolean> {

    private final Activity activity;
    private final a_2 accessToken;
    private final String imagePath;
    private final String content;
    private final ProgressDialog sendingDialog;

    public WeiboShareTask(Activity activity, a_2 accessToken, String imagePath, String content,
            ProgressDialog sendingDialog) {
        this.activity = activity;
        this.accessToken = accessToken;
        this.imagePath = imagePath;
        this.content = content;
        this.sendingDialog = sendingDialog;
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readFile(File file) {
        return FileUtils.readBytes(file);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        byte[] image = readFile(new File(imagePath));
        if (image == null) {
            return false;
        }
        try {
            new StatusesAPI(accessToken).uploadSync(content, image);
            return true;
        } catch (WeiboException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        if (sendingDialog != null && sendingDialog.isShowing()) {
            sendingDialog.dismiss();
        }
        if (sent) {
            Toast.makeText(activity, R.string.weibo_share_success, Toast.LENGTH_SHORT).show();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            Toast.makeText(activity, R.string.toast_send_fail, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCancelled() {
        if (sendingDialog != null && sendingDialog.isShowing()) {
            sendingDialog.dismiss();
        }
    }
}
