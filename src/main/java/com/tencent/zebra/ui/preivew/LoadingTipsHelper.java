/*
 * Shows a centered loading panel with an optional tip text over the host activity's window, and
 * hides it again. The panel is inflated and added to the window on the first show and reused after
 * that. Showing posts its work to the UI thread, while hide acts directly on the calling thread.
 */
package com.tencent.zebra.ui.preivew;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mojime.R;
import com.tencent.zebra.util.Util;

public class LoadingTipsHelper {
    private Activity activity;
    private View loadingView;
    /**
     * Panel width in dp, turned into pixels for the layout params when the panel is first added.
     */
    private int loadingWidthDp=280;

    public LoadingTipsHelper(Activity activity){
        this.activity=activity;
    }

    public void hide() {
        // Does nothing before the first show, since the panel is created lazily.
        if(loadingView!=null&&loadingView.getVisibility()==View.VISIBLE){
            loadingView.setVisibility(View.GONE);
        }
    }

    public void show(String tips) {
        showTips(tips);
    }

    public void showTips(final String tips) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built only once, so later calls reuse the same view and the window never gets a
                // second copy.
                if(loadingView==null){
                    loadingView= LayoutInflater.from(activity).inflate(R.layout.center_loading_tips, null);
                    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(Util.dip2px(activity, loadingWidthDp), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    activity.getWindow().addContentView(loadingView,localLayoutParams);
                }
                TextView tip=(TextView)loadingView.findViewById(R.id.left_tips_text);
                ProgressBar progress=(ProgressBar)loadingView.findViewById(R.id.progress);
                // A null, empty or whitespace-only tip hides the text, so only the progress bar
                // shows.
                if(tips!=null&&!tips.trim().equals("")){
                    tip.setText(tips);
                    tip.setVisibility(View.VISIBLE);
                }else{
                    tip.setVisibility(View.GONE);
                }
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }
}
