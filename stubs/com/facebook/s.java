/* Stand-in for the Facebook SDK's activity lifecycle helper (com.facebook.s): tracks the pending
   native share dialog (a(pendingCall)) and hands its activity result to the callback
   (a(requestCode, resultCode, data, callback)); the lifecycle calls a(Bundle) onCreate, a()
   onResume, b() onPause, c() onStop, d() onDestroy and b(Bundle) onSaveInstanceState have no
   session work left to do here. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class s {
    private FacebookDialog.PendingCall pendingCall;

    /**
     * The activity and callback are not kept, unlike the SDK's lifecycle helper, which adds the
     * callback to the active session.
     */
    public s(Activity activity, Session.StatusCallback callback) {
    }

    public void a(Bundle savedInstanceState) {
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void b(Bundle outState) {
    }

    public void a(FacebookDialog.PendingCall pendingCall) {
        this.pendingCall = pendingCall;
    }

    public void a(int requestCode, int resultCode, Intent data, FacebookDialog.b callback) {
        if (pendingCall == null || pendingCall.requestCode != requestCode) {
            return;
        }
        FacebookDialog.PendingCall call = pendingCall;
        pendingCall = null;
        Bundle extras = data != null ? data.getExtras() : null;
        if (resultCode == Activity.RESULT_OK) {
            callback.a(call, extras);
        } else {
            callback.a(call, new FacebookOperationCanceledException("share cancelled"), extras);
        }
    }
}
