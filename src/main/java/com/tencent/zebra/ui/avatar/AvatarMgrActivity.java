/*
 * Only onCreate: on a first start, a new AvatarMgrFragment is committed into android.R.id.content.
 * A restored state skips this step, so a second copy is never added.
 */
package com.tencent.zebra.ui.avatar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The avatar manager screen: hosts AvatarMgrFragment (the avatar grid), which finds itself by the
 * tag "AvatarMgrActivity".
 */
public class AvatarMgrActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restart the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AvatarMgrFragment(), "AvatarMgrActivity").commit();
        }
    }
}
