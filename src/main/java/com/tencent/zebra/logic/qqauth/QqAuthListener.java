/*
 * Implements b by logging under the tag QQ. The no-argument a logs "cancel", a(Object) logs its
 * argument's text, and a(d) logs its argument and also shows a short toast of its field b using
 * the context passed to the constructor.
 */
package com.tencent.zebra.logic.qqauth;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tauth.b;
import com.tencent.tauth.d;

public class QqAuthListener implements b {

    public Context context;

    public QqAuthListener(Context context) {
        this.context=context;
    }
    @Override
    public void a() {
        Log.i("QQ","cancel");
    }

    @Override
    public void a(Object arg0) {
        Log.i("QQ",arg0.toString());
    }

    @Override
    public void a(d arg0) {
        Log.i("QQ",arg0.toString());
        Toast.makeText(context, arg0.b, Toast.LENGTH_SHORT).show();
    }

}
