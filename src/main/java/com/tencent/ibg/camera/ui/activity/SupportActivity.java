/*
 * Entry activity that launches MajorActivity as a MAIN intent, carrying this intent's extras, when
 * MajorActivity.activityRunning is false. It finishes itself in every case.
 */
package com.tencent.ibg.camera.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SupportActivity extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MajorActivity", "startSupportActivity");
        // When MajorActivity is already running, this activity simply closes.
        if (!MajorActivity.activityRunning) {
            Log.i("MajorActivity", "major running");
            Intent launcherIntent = new Intent(this, MajorActivity.class);
            launcherIntent.setAction(Intent.ACTION_MAIN);
            launcherIntent.putExtras(getIntent());
            startActivity(launcherIntent);
        }
        finish();
    }
}
