/*
 * Shows the GIF file named by the "path" extra at 200 dp square and closes when the root layout is
 * tapped.
 */
package com.tencent.zebra.ui.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;
import com.tencent.ibg.camera.share.weibo.WeiboShareTask;
import com.tencent.mojime.R;
import com.tencent.zebra.util.UnitConversionUtil;

import java.io.File;

public class ShowOriginalGifActivity extends Activity {
    private RelativeLayout rootLayout;
    private GifView gifView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_original_gif);
        String path = getIntent().getStringExtra("path");
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        gifView = (GifView) findViewById(R.id.gif_original);
        // Reads the whole file into memory; the "path" extra must be present, because a null path
        // makes new File throw.
        gifView.setGifImage(WeiboShareTask.readFile(new File(path)));
        final ViewGroup.LayoutParams params = gifView.getLayoutParams();
        // The cast requires the GifView to sit inside a RelativeLayout. The 200 dp size is set
        // both on the layout params and through setShowDimension, so the view bounds and the drawn
        // size match.
        android.widget.RelativeLayout.LayoutParams lpViewPager = (RelativeLayout.LayoutParams) params;
        lpViewPager.width = UnitConversionUtil.dip2px(this, 200);
        lpViewPager.height = UnitConversionUtil.dip2px(this, 200);
        gifView.setLayoutParams(lpViewPager);
        gifView.setShowDimension(UnitConversionUtil.dip2px(this, 200), UnitConversionUtil.dip2px(this, 200));
    }
}
