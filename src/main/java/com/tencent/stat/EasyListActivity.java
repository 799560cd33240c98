/*
 * ListActivity counterpart of EasyActivity: each onPause and onResume calls the superclass first,
 * then reports the event to StatService.
 */
package com.tencent.stat;

import android.app.ListActivity;

public class EasyListActivity extends ListActivity {

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

}
