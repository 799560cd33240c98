/*
 * Compound view that inflates single_model into a head image and a body image, and holds one face.
 * setFaceBitmap keeps the caller's bitmap as the source and draws a cropped copy into the head
 * view. setLandmarks supplies the points that hasFace also requires. state starts as STATE_EMPTY
 * and becomes STATE_LOADED only when a crop succeeds; setPlaceholder or a null bitmap sets it
 * back. Head taps pass state to the listener unless clicks are disabled.
 */
package com.tencent.ibg.camera.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.demotionsticker.cache.HeadInfo;
import com.tencent.demotionsticker.cache.HeadManager;
import com.tencent.mojime.R;
import com.tencent.zebra.ui.common.BitmapUtil;

/**
 * 这个类可以认为是一个模板，实现了从state1到state2转变的所有元素
 * 以及相关资源的分配和释放
 *
 */
public class SingleModelView extends LinearLayout implements View.OnClickListener {
    // view
    private ImageView headView;
    private ImageView bodyView;
    private Context context;
    private LayoutInflater inflater;
    public static final int STATE_LOADED = 1;
    public static final int STATE_EMPTY = 2;
    /**
     * Passed to the listener on each head tap; it decides between adding and changing a face.
     */
    private int state = STATE_EMPTY;

    //data
    private Bitmap sourceBitmap;
    private float[] landmarks;
    /**
     * Cropped head image owned by this view and recycled in releaseBitmaps.
     */
    private Bitmap renderedBitmap = null;
    public String photoPath;
    private boolean clickEnabled = true;
    /**
     * Mask index tied to photoPath; -1 until a caller sets it.
     */
    public int maskId = -1;
    // listener
    private SingleModelListener listener;


    public SingleModelView(Context context, AttributeSet mAttrs) {
        super(context, mAttrs);
        this.context = context;
        initViews();
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setListener(SingleModelListener listener) {
        this.listener = listener;
    }

    public void resetHeadMargin() {
        if (headView != null) {
            LinearLayout.LayoutParams headLp = (LinearLayout.LayoutParams) headView
                    .getLayoutParams();
            headLp.leftMargin = 4;
        }
    }

    /**
     * Crops the mask's head rectangle out of srcBmp and scales it to headHeight, keeping its
     * aspect ratio. It returns null when HeadManager has no entry for maskId or the source is null
     * or recycled.
     */
    private Bitmap cropToMask(Bitmap srcBmp, int maskId, int headHeight) {
        Bitmap result = null;
        HeadInfo config = HeadManager.getInstance().getHead(maskId);
        if (config != null) {
            Rect innerHeadRect = new Rect(config.rectLeft, config.rectTop,
                    config.rectRight, config.rectBottom);
            // Width scales by headHeight over the rectangle's height. Example: a 100 x 200
            // rectangle at headHeight 300 gives 150 px.
            int width = innerHeadRect.height() < headHeight ? (int) (innerHeadRect
                    .width() * (headHeight / (1.0f * innerHeadRect.height())))
                    : (int) (innerHeadRect.width() * (headHeight / (1.0f * innerHeadRect.height())));
            int height = headHeight;
            Rect target = new Rect(0, 0, width, height);
            if (srcBmp != null && !srcBmp.isRecycled()) {
                result = BitmapUtil.createBitmap(
                        target.width(), target.height(), Bitmap.Config.ARGB_8888);

                if (result != null) {
                    Canvas canvas = new Canvas(result);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    canvas.drawBitmap(srcBmp, innerHeadRect, target, null);
                    LinearLayout.LayoutParams headLp = (LinearLayout.LayoutParams) headView
                            .getLayoutParams();
                    // Scales the negative chin offset by the same factor. Example: chinY 20 at
                    // scale 1.5 gives a bottom margin of -30.
                    headLp.bottomMargin = (int) (((1.0f * target.height()) / (1.0f * innerHeadRect
                            .height())) * (config.chinY * -1));
                }
            }

        }
        return result;
    }

    /**
     * Crops at the head view's measured height, so the view should already be measured. The source
     * is kept even if the crop fails, but only a successful crop marks the slot loaded.
     */
    public void setFaceBitmap(Bitmap mask, int maskId) {
        float ratio = bodyView.getHeight() / 200f;
        if (mask == null || mask.isRecycled()) {
            state = STATE_EMPTY;
        } else {
            if (headView != null) {
                renderedBitmap = cropToMask(mask, maskId, headView.getMeasuredHeight());
                if (renderedBitmap != null) {
                    headView.setImageBitmap(renderedBitmap);
                    state = STATE_LOADED;
                }
                sourceBitmap = mask;
            }
        }
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /**
     * Also recycles the stored source bitmap, which is the caller's own bitmap, and drops the
     * landmarks.
     */
    public void setPlaceholder(int resId) {
        headView.setImageResource(resId);
        state = STATE_EMPTY;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
            landmarks = null;
        }
    }

    public void setBodyBackground(int resId) {
        bodyView.setBackgroundResource(resId);
    }

    public void setLandmarks(float[] landmarks) {
        this.landmarks = landmarks;
    }

    public float[] getLandmarks() {
        return landmarks;
    }

    /**
     * Needs both a live source bitmap and landmarks, so setLandmarks must follow setFaceBitmap.
     */
    public boolean hasFace() {
        return sourceBitmap != null && !sourceBitmap.isRecycled() && landmarks != null;
    }

    @Override
    public void onClick(View v) {
        // Disabled while a face is being built elsewhere; taps are dropped rather than queued.
        if (!clickEnabled) {
            return;
        }
        switch (v.getId()) {
            case R.id.single_model_head_iv:
                if (listener != null) {
                    listener.onModelClick(state, this);
                }

                break;
        }
    }

    private void initViews() {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.single_model, this);
        headView = (ImageView) findViewById(R.id.single_model_head_iv);
        headView.setOnClickListener(this);
        bodyView = (ImageView) findViewById(R.id.single_model_body_iv);

    }

    /**
     * Frees only the cropped head bitmap; the source bitmap is left to setPlaceholder.
     */
    public void releaseBitmaps() {
        Log.d("SingleModelView", "recycle path=" + photoPath);
        if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
            renderedBitmap.recycle();
        }
    }
}
