/*
 * Builds one titled section of decoration items. It inflates a layout holding a title, an items
 * container and a delete-all button. setBatchActivity hands the activity to both the button and
 * the container, whose item taps go back to that activity. bindCollection picks the title and
 * button visibility from the bound DecoItem and fills the container with its subcategories.
 * release frees the container's thumbnails and then empties this view.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ibg.camera.common.Releasable;
import com.tencent.ibg.camera.model.DecoItem;
import com.tencent.ibg.camera.ui.activity.BatchItemActivity;
import com.tencent.ibg.utils.utils.FontUtils;
import com.tencent.mojime.R;

public class DecoItemCollectionView extends LinearLayout implements View.OnClickListener, Releasable {
    
    public static final int EVENT_CODE = 0XFF10;
    
    
    private DecoItem collection;
    private Boolean expanded = true;
    private ItemsContainerView themeContainer;
    private TextView themeNameView;
    private Button deleteAllButton;
    private View dividerView;
    
    private BatchItemActivity batchActivity;

    public DecoItemCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.deco_item_theme_layout, this);
        themeContainer = (ItemsContainerView) findViewById(R.id.deco_item_theme_container);
        themeNameView = (TextView) findViewById(R.id.deco_item_theme_name_tv);
        
        Typeface face = FontUtils.getTypeface(FontUtils.TITLE_FONT);
        themeNameView.setTypeface(face , Typeface.BOLD);
        deleteAllButton = (Button) findViewById(R.id.btn_delete_all);
        
        // The activity is read at click time, so a tap before setBatchActivity is silently
        // ignored.
        deleteAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(batchActivity != null){
                    batchActivity.showClearHistoryDialog();
                }
            }
        });
        
        dividerView = findViewById(R.id.sticker_divider);
    }
    
    
    /**
     * Returns this so it chains with bindCollection. The container gets the same activity so that
     * a tapped item can be passed to its applyStamp.
     */
    public DecoItemCollectionView setBatchActivity(BatchItemActivity activity){
        this.batchActivity = activity;
        if(themeContainer != null){
            themeContainer.setBatchActivity(batchActivity);
        }
        return this;
    }
    
    /**
     * A null item keeps the previous binding. thumbnailPath must be non-null. An empty path with
     * the name "History" shows the name and the delete button and hides the divider. An empty path
     * with any other name leaves the title and button as they were. A non-empty path becomes the
     * title text and hides the button.
     */
    public DecoItemCollectionView bindCollection(DecoItem c) {
        if (c == null)
            return this;
        this.collection = c;

        
        if(c.thumbnailPath.length() == 0){
            if(c.name.equals("History")){
                themeNameView.setText(c.name);
                deleteAllButton.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.GONE);
            }
            
        }else{
            themeNameView.setText(c.thumbnailPath);
            deleteAllButton.setVisibility(View.GONE);
        }
        
        Log.d("DecoItemCollectionView", "items size="+collection.subCategories.size());
        
        if (themeContainer != null) {
         // setItems ignores a null or empty list, so a collection without subcategories leaves the
         // rows already shown in place.
         themeContainer.setItems(collection.subCategories).setParentView(this);
        }
        themeContainer.setExpanded(!expanded);
        return this;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void release() {
        Log.d("DecoItemCollectionView", "doRealse...");
        if(themeContainer != null){
            themeContainer.release();
            themeContainer = null;
        }
        collection = null;
        removeAllViews();
    }

    
}
