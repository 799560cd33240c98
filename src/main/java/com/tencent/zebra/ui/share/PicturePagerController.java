/*
 * Drives a ViewPager of animated GIF pages built from a list of file paths, with an optional list
 * of sticker ids at the same positions. The constructor drops paths whose files do not exist and
 * remaps the start index to match, and setViewPager then attaches the adapter and the page
 * listener and jumps to that index. For each page the adapter inflates a layout and starts its
 * GifView. It can also lay caption text from the sticker's word config over the image, and it
 * keeps the GifView in viewCache under its path until destroyItem or releaseViews frees it. Page
 * selections and appended paths are reported to the caller's Handler as MSG_PAGE_CHANGED.
 */
package com.tencent.zebra.ui.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.demotionsticker.DemotionConfig;
import com.tencent.demotionsticker.InterDemotionConfig;
import com.tencent.demotionsticker.ItemConfig;
import com.tencent.ibg.utils.utils.DensityUtil;
import com.tencent.mojime.R;
import com.tencent.zebra.ui.common.GifView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PicturePagerController {

    /**
     * The what value of every message this controller sends to the handler; msg.obj carries
     * currentIndex boxed as an Integer.
     */
    public static final int MSG_PAGE_CHANGED = 0x0100;
    protected List<String> paths;
    // 贴纸的 ID，用于查询贴纸对应的文字配置信息
    protected List<Integer> stickerIds;
    protected ViewPager viewPager;

    private Context context;
    /**
     * Index of the shown page. The constructor sets it, filterExistingPaths remaps it, and
     * onPageSelected updates it.
     */
    private int currentIndex;
    private boolean useSecondaryTheme = false;
    /**
     * Keys are paths, so two pages with the same path share one entry.
     */
    private HashMap<String, Object> viewCache = new HashMap<String, Object>();//管理ViewPager里面的GifView
    private LayoutInflater inflater;
    private Handler handler = null;
    private String TAG = "BasePicShow";

    /**
     * If stickerIds is non-null, it must be at least as long as paths, because filtering reads
     * stickerIds.get(i) for every existing path. The handler must be non-null before any page is
     * selected or paths are added.
     */
    public PicturePagerController(Context context, Handler handler, List<String> paths, List<Integer> stickerIds, int index, boolean useSecondaryTheme) {
        this.useSecondaryTheme = useSecondaryTheme;
        this.context = context;
        this.handler = handler;
        this.currentIndex = index;
        // currentIndex and stickerIds must be assigned first, because filterExistingPaths reads and remaps them.
        this.stickerIds = stickerIds;
        this.paths = filterExistingPaths(paths);
        // stickerIds is filtered alongside paths. instantiateItem reads it at the same position as paths.

        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // 剔除不存在的路径
    private List<String> filterExistingPaths(List<String> paths) {
        // Trace: paths [a, b, c] with index 2 and b missing gives [a, c], and index 2 becomes 1 by
        // looking up c. A null list returns null and leaves stickerIds unfiltered; an empty list
        // gives index 0 and an empty result.
        List<String> existingPaths = null;
        if (paths == null) {
            return null;
        }
        existingPaths = new ArrayList<String>();
        if (paths.size() <= 0) {
            currentIndex = 0;
        } else {
            // An out-of-range index is clamped to 0 before it is used to read the current path;
            // otherwise get would throw.
            if (currentIndex < 0 || currentIndex >= paths.size()) {
                currentIndex = 0;
            }
            String currentPath = paths.get(currentIndex);
            List<Integer> existingIds = stickerIds != null ? new ArrayList<Integer>() : null;
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                File file = new File(path);
                if (file.exists()) {
                    existingPaths.add(path);
                    if (existingIds != null) {
                        existingIds.add(stickerIds.get(i));
                    }
                }
            }
            if (existingIds != null) {
                stickerIds = existingIds;
            }
            // indexOf returns the first match, so with duplicate paths the index lands on the
            // earliest copy. If the current file was missing, the result is -1 and is reset to 0.
            currentIndex = existingPaths.indexOf(currentPath);
            if (currentIndex == -1) {
                currentIndex = 0;
            }
        }
        return existingPaths;
    }

    /**
     * 设置显示图片的控件对象
     *
     * @param view ViewPager对象
     */
    public void setViewPager(ViewPager view) {
        this.viewPager = view;
        setupPager();
    }

    private void setupPager() {
        // 设置滑动的适配器
        viewPager.setAdapter(pagerAdapter);
        // 设置滑动监听
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Keeps two pages on each side of the current one alive, so up to five GifViews can be
        // playing and cached at once.
        viewPager.setOffscreenPageLimit(2);
        // 设置当前查看位置
        viewPager.setCurrentItem(currentIndex);

    }

    /**
     * Needs a non-null, non-empty list; with an empty list, get(0) throws.
     */
    protected String getCurrentPath() {
        return paths.get(currentIndex);
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // With a null path list the pager shows no pages.
            return paths != null ? paths.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is the inflated layout itself, as returned by
            // instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the RelativeLayout returned by instantiateItem for this position.
            RelativeLayout layout = (RelativeLayout) object;
            GifView gifView = (GifView) layout.findViewById(R.id.dialog_gifview_item_gifview);//根据指定布局里面的ID来找到对应的GifView对象
            // 移除当前位置的看图控件
            if (container != null) {
                container.removeView(layout);
            }
            // The animation is paused and its resources recycled only after the view has left the
            // container.
            gifView.pause();
            gifView.recycle();

            // 释放缓存里面的对象
            viewCache.remove(paths.get(position));
            Log.d(TAG, "destroyItem position=" + position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent, then attached through container.addView below.
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_gifview_item, null);
            GifView gifView = (GifView) layout.findViewById(R.id.dialog_gifview_item_gifview);//根据指定布局里面的ID来找到对应的GifView对象
            gifView.context = context;
            String path = paths.get(position);
            gifView.loadGif(path);
            container.addView(layout);
            gifView.start();

            // Caption text is added only when sticker ids were supplied. The id at this position
            // belongs to this path because both lists are filtered and appended together.
            if (stickerIds != null) {
                Integer stickerId = stickerIds.get(position);
                // useSecondaryTheme chooses which config singleton answers the sticker lookup.
                ItemConfig itemConfig = (useSecondaryTheme ? InterDemotionConfig.getInstance() : DemotionConfig.getInstance())
                        .getSticker(stickerId);
                if (itemConfig.wordConfig != null
                        && itemConfig.wordConfig.enabled) {
                    if (!TextUtils.isEmpty(path)) {
                        // 有words
                        RelativeLayout shareTxtLayout = (RelativeLayout) layout
                                .findViewById(R.id.share_txt_layout);
                        shareTxtLayout.bringToFront();
                        shareTxtLayout.setVisibility(View.VISIBLE);

                        // Rotation is about the centre of the text box: pivot = scaled left +
                        // scaled width / 2, and likewise top + height / 2.
                        if (itemConfig.wordConfig.angle != 0) {
                            shareTxtLayout.setRotation(itemConfig.wordConfig.angle);
                            shareTxtLayout.setPivotX(itemConfig.wordConfig.getScaledLeft() + itemConfig.wordConfig.getScaledWidth() / 2);
                            shareTxtLayout.setPivotY(itemConfig.wordConfig.getScaledTop() + itemConfig.wordConfig.getScaledHeight() / 2);
                        }

                        // The text width is capped so the box ends at 150 dp. For example, with
                        // scaleWidth 450 px, a left of 100 and a width of 400, the width becomes
                        // 350; a height of 60 then makes the params width 350 - 30 = 320.
                        int rawWidth = 150;
                        int scaleWidth = DensityUtil.dpToPx(rawWidth);
                        int width = itemConfig.wordConfig.getScaledWidth();
                        if (scaleWidth > 0) {
                            if (width > scaleWidth - itemConfig.wordConfig.getScaledLeft()) {
                                width = scaleWidth - itemConfig.wordConfig.getScaledLeft();
                            }
                        }

                        // 添加文字
                        TextView shareTxt = new TextView(shareTxtLayout.getContext());
                        shareTxt.setText(itemConfig.wordConfig.words);
                        shareTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemConfig.wordConfig.getScaledLineHeight());
                        shareTxt.setSingleLine();

                        shareTxt.setGravity(Gravity.CENTER);

                        if (!TextUtils.isEmpty(itemConfig.wordConfig.color)) {
                            shareTxt.setTextColor(Color.parseColor(itemConfig.wordConfig.color));
                        }

                        shareTxt.setTypeface(Typeface.DEFAULT_BOLD);
                        RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(width - itemConfig.wordConfig.getScaledHeight() / 2, itemConfig.wordConfig.getScaledHeight());
                        txtParams.leftMargin = 0;

                        // A negative scaled top is replaced with a 2 px margin.
                        txtParams.topMargin = itemConfig.wordConfig.getScaledTop() < 0 ? 2 : itemConfig.wordConfig.getScaledTop();
                        shareTxtLayout.addView(shareTxt, txtParams);
                        shareTxt.setId(1);
                    }
                }
            }

            // Registered after the page is built, so releaseViews can pause it later.
            viewCache.put(paths.get(position), gifView);
            Log.d(TAG, "instantiateItem position=" + position);
            return layout;
        }

    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            // Also runs when setViewPager selects the start page, so the handler must already be
            // set.
            Message msg = handler.obtainMessage();
            msg.what = MSG_PAGE_CHANGED;
            msg.obj = currentIndex;
            handler.sendMessage(msg);
            Log.d(TAG, "OnPageSelected position=" + position);
        }
    };

    protected void onPageIndexChanged(int index) {

    }

    /**
     * Requires a controller built with a non-null path list, and a resiIds list at least as long
     * as paths. Paths already present and files that do not exist are skipped. Each accepted path
     * is appended with its id, and the adapter is refreshed. One MSG_PAGE_CHANGED message is sent
     * with currentIndex, which is unchanged.
     */
    public void addPaths(ArrayList<String> paths, ArrayList<Integer> resiIds) {
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            File file = new File(path);
            Integer stickerId = resiIds.get(i);
            if (this.paths.contains(path)) {
                continue;
            }
            if (file.exists()) {
                this.paths.add(path);
                if (this.stickerIds != null) {
                    this.stickerIds.add(stickerId);
                }
                // Refreshed after every append, so the pager counts the new page at once.
                pagerAdapter.notifyDataSetChanged();

                Message msg = handler.obtainMessage();
                msg.what = MSG_PAGE_CHANGED;
                msg.obj = currentIndex;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 释放ViewPager里面GifView的资源
     */
    public void releaseViews() {
        // Only paths that currently have a live page are found in the cache. The pages themselves
        // stay attached to the pager.
        for (int i = 0; i < paths.size(); i++) {
            if (viewCache.containsKey(paths.get(i))) {
                GifView gifView = (GifView) viewCache.get(paths.get(i));
                if (gifView != null) {
                    gifView.pause();
                    gifView.recycle();
                }
            }
        }
        viewCache.clear();
    }

}
