/*
 * Full-screen pager over photo file paths passed in the launch intent, letting the user browse,
 * zoom one photo, share it or delete its file. loadExtras fills photoPaths. The adapter then
 * builds one PhotoItem per path on demand, and loadImage decodes each bitmap on a three-thread
 * pool and sets it on the UI thread. Deleting removes the file, records its path and rebuilds the
 * pager, and on back the deleted paths are returned as the result. Recreation keeps a copy of the
 * intent holding the current list and page, plus the deleted list.
 */
package com.tencent.zebra.ui.preivew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.utils.utils.DensityUtil;
import com.tencent.mojime.R;
import com.tencent.zebra.ui.common.TouchImageView;
import com.tencent.zebra.ui.share.SaveShareActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoPreviewActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_LIST = "photo_preview_extra_list";
    public static final String EXTRA_POSITION = "photo_preview_extra_position";
    /**
     * Key for the deleted-path list, used both in the saved state and in the result intent.
     */
    public static final String EXTRA_LIST_DELETED = "photo_preview_extra_list_deleted";

    /**
     * Result codes set in onBackPressed: unchanged when nothing was deleted, changed when the
     * result carries the deleted paths.
     */
    public static final int RESULT_UNCHANGED = 0;
    public static final int RESULT_CHANGED = 1;

    private ViewPager viewPager;
    private ImageView deleteButton;
    private View shareButton;
    private View emptyLayout;
    private TouchImageView touchImageView;

    /**
     * Index here equals pager position, so the list must change together with the adapter.
     */
    private ArrayList<String> photoPaths = new ArrayList<String>();
// 记录被删除的图片的路径
    private ArrayList<String> deletedPaths = new ArrayList<String>();
    /**
     * Start page read from the intent, defaulting to 0.
     */
    private int currentPosition;

    /**
     * Decodes run here, at most three at once; onDestroy shuts it down and drops decodes still
     * queued.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Items built by the adapter, found again by the hash of their path.
     */
    private ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_photo);
        // The saved deleted list is added back, so the result on back still reports deletions made
        // before recreation.
        if(savedInstanceState != null){
            intent = (Intent) savedInstanceState.get("saved_intent");
            deletedPaths.addAll(savedInstanceState.getStringArrayList(EXTRA_LIST_DELETED));
        }else {
            intent = getIntent();
        }
        // loadExtras must run before initViews, because the adapter and setCurrentItem read
        // photoPaths and currentPosition.
        loadExtras();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved as it is now, so photos deleted here stay deleted after a restore.
        Intent saved = new Intent(intent);
        // Stored as a String array because loadExtras reads EXTRA_LIST with getStringArrayExtra.
        saved.putExtra(EXTRA_LIST, photoPaths.toArray(new String[photoPaths.size()]));
        saved.putExtra(EXTRA_POSITION, viewPager.getCurrentItem());
        outState.putParcelable("saved_intent", saved);
        outState.putStringArrayList(EXTRA_LIST_DELETED, deletedPaths);
    }

    /**
     * Appends the paths from this.intent to photoPaths; a missing list leaves it empty, which
     * initViews turns into the empty state.
     */
    private void loadExtras() {
        Intent intent = this.intent;
        if (intent != null) {
            currentPosition = intent.getIntExtra(EXTRA_POSITION, 0);
            String[] paths = intent.getStringArrayExtra(EXTRA_LIST);
            if (paths != null) {
                for (int i = 0; i < paths.length; i++) {
                    photoPaths.add(paths[i]);
                }
            }
        }
    }

    private void initViews() {
        deleteButton = (ImageView) findViewById(R.id.preview_photo_btn_delete);
        shareButton = findViewById(R.id.preview_photo_btn_share);
        emptyLayout = findViewById(R.id.preview_photo_layout_empty);
        touchImageView = (TouchImageView) findViewById(R.id.preview_photo_touchimageview);
        viewPager = (ViewPager) findViewById(R.id.preview_photo_viewpager);
        titleView = (TextView)findViewById(R.id.preview_photo_text_title);

        // The adapter is set before the page is chosen, since setCurrentItem needs the page count.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(currentPosition);
        if (photoPaths.size() <= 0) {
            showEmptyState();
        }

        updateTitle();
    }

    @Override
    protected void onDestroy() {
        // Queued decodes are dropped first, then every cached bitmap is recycled and the cache
        // cleared.
        executor.shutdownNow();
        PhotoItem.recycleAll(photoItems);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While a photo is zoomed, back only closes the zoomed view; the next press leaves.
        if (touchImageView.getVisibility() == View.VISIBLE) {
            hideZoomedImage();
        } else {
            // Example: after two deletions the result is RESULT_CHANGED with both paths in
            // EXTRA_LIST_DELETED as a String array.
            if (deletedPaths.size() <= 0) {
                setResult(RESULT_UNCHANGED);
            } else {
                String[] paths = new String[deletedPaths.size()];
                deletedPaths.toArray(paths);
                Intent it = new Intent();
                it.putExtra(EXTRA_LIST_DELETED, paths);
                setResult(RESULT_CHANGED, it);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_photo_btn_back:
                onBackPressed();
                break;
            case R.id.preview_photo_btn_delete:
                // Delete is ignored while a photo is zoomed.
                if (touchImageView.getVisibility() != View.VISIBLE) {
                    confirmDelete();
                }
                break;
            case R.id.preview_photo_btn_share:
                // jump to the share page
                String shareFilePath = photoPaths.get(viewPager.getCurrentItem());
                Intent it = new Intent();
                it.setClass(this, SaveShareActivity.class);
                it.putExtra("IMAGEPATH", shareFilePath);
                it.putExtra("photo_from_mywork", true);
                startActivityForResult(it, REQUEST_SHARE);
                overridePendingTransition(0, 0);

                break;
            case R.id.preview_photo_touchimageview:
                hideZoomedImage();
                break;
            default:
                break;
        }
    }
    /**
     * 1 << 8, that is 256.
     */
    public static final int REQUEST_SHARE = 1 << 8;

    private void confirmDelete() {
        // With an empty list this goes to PreviewActivity, clearing the activities above it in the
        // task, instead of asking for confirmation.
        if (photoPaths.size() <= 0) {
            Intent it = new Intent();
            it.setClass(this, PreviewActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
            overridePendingTransition(0, 0);
        } else {
            new AlertDialog.Builder(this).setMessage(R.string.confirm_delete_file)
            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideZoomedImage();
                    int position = viewPager.getCurrentItem();
                    // The path is recorded before the file delete, and whatever delete returns it
                    // still counts as deleted.
                    deletedPaths.add(photoPaths.get(position));
                    try {
                        new File(photoPaths.get(position)).delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The bitmap is freed while the path is still in the list, because the lookup
                    // reads it by position.
                    PhotoItem.recycleByPath(photoItems, photoPaths.get(position));
                    photoPaths.remove(position);
                    // Views are dropped and the adapter reset so every page is rebuilt for the
                    // shorter list, where pages after the deleted one have shifted down by one.
                    viewPager.removeAllViews();
                    viewPager.setAdapter(pagerAdapter);
                    // When the last page was deleted, the new last page is shown: deleting
                    // position 2 of 3 leaves 2 items and selects position 1.
                    if (position >= photoPaths.size()) {
                        viewPager.setCurrentItem(photoPaths.size() - 1);
                    } else {
                        viewPager.setCurrentItem(position);
                    }
                    pagerAdapter.notifyDataSetChanged();

                    if (photoPaths.size() <= 0) {
                        showEmptyState();
                    }
                    updateTitle();
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.cancel, null).create().show();
        }
    }

    /**
     * Clears both bitmap and drawable so the zoomed view keeps no reference to the page image.
     */
    private void hideZoomedImage() {
        touchImageView.setVisibility(View.GONE);
        touchImageView.setImageBitmap(null);
        touchImageView.setImageDrawable(null);
    }

    /**
     * Hides pager, delete and share together, so share can never read from an empty list.
     */
    private void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
    }

    /**
     * Example: on the second of five photos the template gets 2 and 5; with no photos the plain
     * title is used.
     */
    private void updateTitle() {
        String title = photoPaths.size() <= 0 ? getString(R.string.preview_text_title) : String
                .format(getString(R.string.preview_photo_text_template), viewPager.getCurrentItem() + 1, photoPaths.size());
        titleView.setText(title);
    }

    /**
     * Zoom shows the drawable already on the tapped page, so no new decode is needed.
     */
    View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView ivContent = (ImageView) v;
            touchImageView.setImageDrawable(ivContent.getDrawable());
            touchImageView.setVisibility(View.VISIBLE);
        }
    };

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // The count follows photoPaths directly, so the adapter must be reset or notified
            // whenever the list changes.
            return (photoPaths != null) ? photoPaths.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are matched by their ImageView, which instantiateItem returns as the page
            // object.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object arg2) {
            // For a position still in the list, the item's view is removed and its bitmap
            // recycled, which resets it so it decodes again when the page returns. Otherwise, as
            // after a delete shortened the list, only the passed view is removed.
            if (position < photoPaths.size() && position >= 0) {
                PhotoItem item = PhotoItem.findByPath(photoItems, photoPaths.get(position));
                if (item != null) {
                    if (container != null) {
                        container.removeView(item.imageView);
                    }
                    PhotoItem.recycle(item);
                }
            } else {
                if (container != null) {
                    container.removeView((View)arg2);
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // The default returns POSITION_UNCHANGED, so notifyDataSetChanged alone does not
            // rebuild existing pages; confirmDelete resets the adapter for that.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses a cached item for this path when there is one, or else builds one and caches
            // it.
            PhotoItem item = PhotoItem.findByPath(photoItems, photoPaths.get(position));
            if (item == null) {
                item = new PhotoItem(PhotoPreviewActivity.this, photoPaths.get(position));
                photoItems.add(item);
            }
            loadImage(item);
            container.addView(item.imageView);
            return item.imageView;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps the "n of m" title in step with the page.
            updateTitle();
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    private void loadImage(final PhotoItem item) {
        // Only items in STATE_NONE start a decode, so loading or failed items are not queued again
        // until recycled.
        if (item.isNotLoaded()) {
            Runnable task = new Runnable() {// 加载图片
                @Override
                public void run() {
                    // Runs on a pool thread.
                    item.loadState = PhotoItem.STATE_LOADING;

                    item.bitmap = null;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, halving
                        // memory at the cost of alpha.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        try {
                            item.bitmap = BitmapFactory.decodeFile(item.path, options);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (item.bitmap != null) {
                        item.loadState = PhotoItem.STATE_LOADED;
                    } else {
                        item.loadState = PhotoItem.STATE_FAILED;
                    }

                    // View updates go back to the UI thread, since the item's fields were set on
                    // the pool thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (item.isLoaded()) {
                                // Changes the CENTER scale set in the constructor to FIT_CENTER so
                                // the photo fills the page.
                                item.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                item.imageView.setImageBitmap(item.bitmap);
                            } else {
                                // The failure image is chosen by GalleryAppImpl.country, with a
                                // default for any other value.
                                if(GalleryAppImpl.country.equals("CN")){
                                    item.imageView.setImageResource(R.drawable.bg_load_fail_cn);
                                }else if(GalleryAppImpl.country.equals("TW")){
                                    item.imageView.setImageResource(R.drawable.bg_load_fail_tw);
                                }else{
                                    item.imageView.setImageResource(R.drawable.bg_load_fail);
                                }
                            }
                        }
                    });
                }
            };
            executor.execute(task);
        }
    }

    /**
     * Per-path page state: the ImageView, its decoded bitmap and the load state. Items are matched
     * by the hash of their path rather than the path string.
     */
    private static class PhotoItem {
        public static final int STATE_NONE = -1;
        public static final int STATE_LOADING = 1;
        public static final int STATE_LOADED = 0;
        public static final int STATE_FAILED = -2;

        public String path;
        public ImageView imageView;
        public int loadState;
        public Bitmap bitmap;
        /**
         * Cached path.hashCode(), compared by findByPath and recycleByPath.
         */
        public int pathHash;

        public PhotoItem(PhotoPreviewActivity activity, String path) {
            this.path = path;
            loadState = STATE_NONE;
            bitmap = null;
            pathHash = path.hashCode();

            // 6 dp padding around each page image.
            final int padding = DensityUtil.dpToPx(6.f);

            this.imageView = new ImageView(activity);
            this.imageView.setScaleType(ImageView.ScaleType.CENTER);
            this.imageView.setPadding(padding, padding, padding, padding);

            this.imageView.setOnClickListener(activity.thumbnailClickListener);
        }

        public boolean isNotLoaded() {
            return loadState == STATE_NONE;
        }

        public boolean isLoaded() {
            return loadState == STATE_LOADED;
        }

        /**
         * Blanks the view with a transparent drawable before recycling, so it never draws a
         * recycled bitmap; resetting to STATE_NONE lets loadImage decode it again.
         */
        public static void recycle(PhotoItem item) {
            if (item != null) {
                item.imageView.setImageDrawable(new ColorDrawable(0));
                if (item.bitmap != null && !item.bitmap.isRecycled()) {
                    item.bitmap.recycle();
                }
                item.bitmap = null;
                item.loadState = STATE_NONE;
            }
        }

        /**
         * Recycles every item and then empties the list; a null or empty list is left as is.
         */
        public static void recycleAll(List<PhotoItem> items) {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    recycle(items.get(i));
                }
                items.clear();
            }
        }

        /**
         * Returns the first item whose path hash equals this path's hash, or null.
         */
        public static PhotoItem findByPath(List<PhotoItem> items, String path) {
            if (items == null || path == null || items.size() <= 0) {
                return null;
            }
            int hash = path.hashCode();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).pathHash == hash) {
                    return items.get(i);
                }
            }
            return null;
        }

        /**
         * Unlike findByPath, this recycles every item whose hash matches and leaves them in the
         * list.
         */
        public static void recycleByPath(List<PhotoItem> items, String path) {
            if (items == null || path == null || items.size() <= 0) {
                return ;
            }

            int hash = path.hashCode();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).pathHash == hash) {
                    recycle(items.get(i));
                }
            }
        }
    }


    /**
     * Intent the extras are read from: the launch intent, or the copy saved in
     * onSaveInstanceState.
     */
    protected Intent intent;
}
