/* Stand-in for the Facebook SDK's native share dialog (com.facebook.widget.FacebookDialog): a(context,
   features) = the Facebook app is installed; l builds the share (c caption, d description, e link,
   a(name) application name, a() build); a() starts the app's share screen for result and answers
   the pending call; b(data) = the post id of that result. */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {
    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String EXTRA_POST_ID = "com.facebook.platform.extra.POST_ID";
    private static final int REQUEST_CODE = 0xface;

    public static class PendingCall {
        public final int requestCode;

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }
    }

    public interface b {
        void a(PendingCall pendingCall, Exception error, Bundle data);

        void a(PendingCall pendingCall, Bundle data);
    }

    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public static boolean a(Context context, ShareDialogFeature... features) {
        try {
            // Only the package's presence is checked and the features are ignored, unlike the SDK,
            // which also needs the installed app to support the requested features.
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String b(Bundle data) {
        return data == null ? null : data.getString(EXTRA_POST_ID);
    }

    public PendingCall a() {
        PendingCall pendingCall = new PendingCall(REQUEST_CODE);
        activity.startActivityForResult(intent, pendingCall.requestCode);
        return pendingCall;
    }

    public static class l {
        private final Activity activity;
        private final Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY")
                .setPackage(FACEBOOK_PACKAGE);

        public l(Activity activity) {
            this.activity = activity;
        }

        public l c(String caption) {
            intent.putExtra("caption", caption);
            return this;
        }

        public l d(String description) {
            intent.putExtra("description", description);
            return this;
        }

        public l e(String link) {
            intent.putExtra("link", link);
            return this;
        }

        public l a(String applicationName) {
            intent.putExtra("application_name", applicationName);
            return this;
        }

        public FacebookDialog a() {
            return new FacebookDialog(activity, intent);
        }
    }
}
