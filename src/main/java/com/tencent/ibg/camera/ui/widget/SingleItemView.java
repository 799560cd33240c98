/*
 * Shows one DownloadInfo thumbnail as a square image. It starts with a default icon and asks
 * ImageLoader for the image keyed by md5, which either comes back at once or arrives later in
 * onLoaded. The loaded bitmap is kept so that taps are passed to the container only once an image
 * is shown, and so release can evict and recycle it.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ibg.camera.common.Releasable;
import com.tencent.ibg.camera.model.DownloadInfo;
import com.tencent.ibg.utils.utils.ImageLoader;
import com.tencent.mojime.R;

public class SingleItemView extends ImageView implements View.OnClickListener, Releasable, ImageLoader.LoadListener {

    private DownloadInfo item;
    private ItemsContainerView container;

    /**
     * Non-null only once a loaded image is displayed.
     */
    private Bitmap bitmap  ;
    private Context context;
    
    public SingleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);

        setImageResource(R.drawable.default_icon_small);
        
        this.context = context;
    }
    
    public SingleItemView setContainer(ItemsContainerView v){
        container = v;
        return this;
    }
    
    public SingleItemView bindItem(DownloadInfo item){
        this.item = item;
        // item must be non-null. An empty md5 leaves the default icon, and taps then stay ignored.
        if(!TextUtils.isEmpty(this.item.md5)){
            
            // A drawable returned here is shown at once. Otherwise the result comes later through
            // onLoaded.
            Drawable drawable = ImageLoader.getInstance(context).loadImage(this.item.md5, this);
            if(drawable != null){
                this.setImageDrawable(drawable);
                bitmap = ((BitmapDrawable)drawable).getBitmap();
             
            }
            
        }
        return this;
    }
    
    /**
     * Needs the layout params set in the constructor. Sizes are in pixels.
     */
    public SingleItemView setSize(int w, int h){
        getLayoutParams().width = w;
        getLayoutParams().height = h;
        return this;
    }

    @Override
    public void release() {
        // Only a live bitmap is recycled and the field is cleared, so a second release call does
        // nothing to the bitmap.
        if(bitmap != null && !bitmap.isRecycled()){
            
            ImageLoader.getInstance(context).removeFromCache(item.md5);
            
            bitmap.recycle();
            bitmap = null;
            
        }
        container = null;

    }

    @Override
    public void onClick(View v) {
        Log.d("SingleItemView", "onClick bitmap="+bitmap);
        
        if(container != null && bitmap != null) {
           container.onItemClick(item);
        }
    }

    @Override
    public void onLoaded(String path, Drawable drawable) {
        // The path is compared by reference to the current md5, so a result that is not that same
        // string, such as one for an earlier binding, is not shown.
        if(drawable != null && item.md5==path){
            this.setImageDrawable(drawable);
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        }
    }
    
    
}
