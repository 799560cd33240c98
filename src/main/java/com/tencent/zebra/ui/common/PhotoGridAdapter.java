/*
 * Grid adapter that shows thumbnails for a list of file paths, decoding them on a 9-thread pool
 * and sharing the results through the static BitmapCache. getView reuses or inflates an item view
 * whose PicItemHolder tag tracks the shown path. The adapter calls setSelected(false) when it
 * shows a placeholder and setSelected(true) once a result is posted, and it reloads whenever the
 * path changed or isSelected is false. During fast scrolling, queued loads are dropped and
 * placeholders shown; when scrolling stops the grid is refreshed so visible items load. Selection
 * positions for selection mode are kept separately in selectedPositions.
 */
package com.tencent.zebra.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.mojime.R;
import com.tencent.zebra.ui.common.GridViewExt.MovingState;
import com.tencent.zebra.ui.common.GridViewExt.MovingListener;
import com.tencent.zebra.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class PhotoGridAdapter extends BaseAdapter implements MovingListener {

    private static final String POSITION_KEY = "position";
    private List<String> paths;
    private LayoutInflater inflater;

    /**
     * Holds boxed positions; toggleSelection removes by object, not by index.
     */
    private List<Integer> selectedPositions = new ArrayList<Integer>();

    private boolean selectionMode = false;

    private MovingState movingState = MovingState.STOP_MOVING;
    /**
     * Only the most recently created drawable; each createTask call replaces it.
     */
    private LazyBitmapDrawable currentTask;
    private ExecutorService executor;
    private Handler handler;
    /**
     * Paths queued or being decoded, guarded by its own lock, so the same path is not submitted
     * twice.
     */
    private ArrayList<String> loadingPaths = new ArrayList<String>();
    private GridViewExt gridView;
    /**
     * Null until setItemSize; afterwards gives both the item view size and the thumbnail decode
     * size.
     */
    AbsListView.LayoutParams layoutParams;
    private Context context;
    int backgroundColor;

    boolean hasBackgroundColor = false;// 追加背景

    /**
     * The no-argument Handler binds to the calling thread's Looper, so decode results are posted
     * back to that thread.
     */
    public PhotoGridAdapter(Context context, List<String> paths) {

        this.context = context;
        this.paths = paths;
        executor = Executors.newFixedThreadPool(9);
        handler = new Handler();
    }

    /**
     * Returns null for a position past the list; otherwise wraps the bitmap in a drawable sized to
     * the item when a size is known.
     */
    public LazyBitmapDrawable createTask(View view, Bitmap bitmap, int i) {
        if (i >= paths.size()) {
            return null;
        }
        currentTask = new LazyBitmapDrawable(context, bitmap, view);
        if (layoutParams != null) {
            currentTask.setThumbHeight(layoutParams.height);
            currentTask.setThumbWidth(layoutParams.width);
        }
        currentTask.setContext(context);
        currentTask.setPath(paths.get(i));

        return currentTask;
    }

    /**
     * Does not call notifyDataSetChanged; callers must refresh the grid themselves.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    /**
     * Recycles each cached bitmap before removing it from the cache.
     */
    public void recycleBitmaps(List<String> keys) {
        for (String key : keys) {
            Bitmap b = BitmapCache.get(key);
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
            BitmapCache.removeFromCaches(key);
        }
    }

    public void recycleBitmap(String key) {
        Bitmap b = BitmapCache.get(key);
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
        BitmapCache.removeFromCaches(key);
    }

    /**
     * shutdownNow also interrupts running decodes; no later load can be submitted to this
     * executor.
     */
    public void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths == null ? null : paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Out-of-range positions return convertView unchanged, which may be null.
        if (position >= paths.size()) {
            return convertView;
        }
        View viewToReturn = null;
        // Looks for the child already bound to this path, so that same view is returned instead of
        // convertView.
        if (paths != null && paths.size() == 1) {//单张图片情况下
            if (gridView != null) {
                for (int i = 0; i < gridView.getChildCount(); i++) {
                    View innerView = gridView.getChildAt(i);
                    if (innerView != null && innerView.getTag() != null) {
                        PicItemHolder holder = (PicItemHolder) innerView.getTag();
                        if (holder.picPath.equals(paths.get(position))) {
                            viewToReturn = innerView;
                            break;
                        }
                    }
                }
            }
        }
        if (viewToReturn == null) {
            viewToReturn = convertView;
        }
        // New views get their holder tag here; background color and padding are applied only at
        // inflation, so later setters affect only newly inflated views.
        if (viewToReturn == null) {
            viewToReturn = getInflater().inflate(R.layout.jigsaw_single_pic, null);
            viewToReturn.setTag(new PicItemHolder(context, viewToReturn, paths.get(position)));

            if (hasBackgroundColor) {
                viewToReturn.setBackgroundColor(backgroundColor);
            }

            if (padding > 0) {
                ImageView portraitReal = (ImageView) viewToReturn.findViewById(R.id.jigsaw_pic);
                portraitReal.setPadding(padding, padding, padding, padding);
            }

        }
        PicItemHolder holder = (PicItemHolder) viewToReturn.getTag();
        bindHolder(holder, position);
        // Reloads when the holder shows another path or has not been marked loaded; layout params
        // are reapplied only then.
        if (!holder.picPath.equals(paths.get(position)) || !holder.isSelected()) {
            holder.picPath = paths.get(position);
            loadImage(holder, position);
            if (layoutParams != null) {
                viewToReturn.setLayoutParams(layoutParams);
            }
        }
        return viewToReturn;
    }

    private void bindHolder(PicItemHolder holder, int position) {
        holder.setSelectMode(selectionMode);
        holder.updateSelection(position, selectedPositions);
    }

    int padding = 0;

    /**
     * A cached bitmap is shown immediately. Otherwise a country-specific placeholder is set, and
     * then either pending work is dropped during fast scrolling or a decode task is submitted.
     */
    private void loadImage(final PicItemHolder holder, final int position) {
        final String path = paths.get(position);
        Bitmap bm = BitmapCache.get(path);
        if (bm != null && !bm.isRecycled()) {
            holder.picView.setImageDrawable(createTask(holder.picView, bm, position));
        } else {
            if (bm != null && bm.isRecycled()) {
                bm = null;
                BitmapCache.removeFromCaches(path);
            }

            if (GalleryAppImpl.country.equals("CN")) {
                holder.picView.setImageResource(R.drawable.bg_loading_cn);
            } else if (GalleryAppImpl.country.equals("TW")) {
                holder.picView.setImageResource(R.drawable.bg_loading_tw);
            } else {
                holder.picView.setImageResource(R.drawable.bg_loading);
            }
            holder.setSelected(false);
            // Clears only queued, not running, tasks, and empties loadingPaths so the same paths
            // can be submitted again after scrolling stops.
            if (movingState == MovingState.FAST_MOVING) {
                if (bm == null || bm.isRecycled()) {
                    if (GalleryAppImpl.country.equals("CN")) {
                        holder.picView.setImageResource(R.drawable.bg_loading_cn);
                    } else if (GalleryAppImpl.country.equals("TW")) {
                        holder.picView.setImageResource(R.drawable.bg_loading_tw);
                    } else {
                        holder.picView.setImageResource(R.drawable.bg_loading);
                    }
                }
                ((ThreadPoolExecutor) executor).getQueue().clear();
                loadingPaths.clear();
            } else {
                // A path already loading returns early; the running task finds the current holder
                // by scanning the grid.
                synchronized (loadingPaths) {
                    if (loadingPaths.contains(path)) {
                        return;
                    } else {
                        loadingPaths.add(path);
                    }
                }
                // Worker: checks the cache again, decodes on a miss, then hands the result to the
                // main thread for the holder currently showing this path.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Another task may have cached this path since loadImage checked.
                        final Bitmap bitmap = BitmapCache.get(path);
                        Bitmap b;
                        if (bitmap != null && !bitmap.isRecycled()) {
                            b = bitmap;
                        } else {
                            b = decodeBitmap(position);
                            if (b != null && !b.isRecycled()) {
                                // another task may have cached this path meanwhile
                                Bitmap cached = BitmapCache.get(path);
                                // The duplicate decode is recycled and the cached copy used, so
                                // only one bitmap per path stays live.
                                if (cached != null && !cached.isRecycled()) {
                                    b.recycle();
                                    b = cached;
                                } else {
                                    BitmapCache.put(path, b);
                                }
                            }
                        }
                        // Cleared before the UI update so a later getView can submit this path
                        // again.
                        synchronized (loadingPaths) {
                            loadingPaths.remove(path);
                        }
                        PicItemHolder h = null;

                        // The captured holder may since have been rebound to another item, so
                        // visible children are scanned for the one showing this path; the last
                        // match wins, and the captured holder is the fallback.
                        if (gridView != null) {
                            for (int i = 0; i < gridView.getChildCount(); i++) {
                                View innerView = gridView.getChildAt(i);
                                if (innerView != null) {
                                    PicItemHolder tag = (PicItemHolder) innerView.getTag();
                                    if (tag.picPath.equals(path)) {
                                        h = tag;
                                    }
                                }
                            }
                        }
                        if (h == null) {
                            h = holder;
                        }
                        // If that holder now shows a different path the result is dropped, though
                        // the bitmap stays cached.
                        if (h.picPath.equals(path)) {
                            // Marked loaded even when decoding failed, so getView does not retry
                            // until the path changes; the failure image is shown instead.
                            h.setSelected(true);
                            final Bitmap finalBitmap = b;
                            final PicItemHolder finalHolder = h;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalBitmap != null && !finalBitmap.isRecycled()) {
                                        // Guards against the list shrinking between decode and
                                        // post.
                                        if (position < paths.size()) {
                                            finalHolder.picView.setImageDrawable(createTask(finalHolder.picView,
                                                    finalBitmap, position));
                                        }
                                    } else {
                                        if (GalleryAppImpl.country.equals("CN")) {
                                            finalHolder.picView.setImageResource(R.drawable.bg_load_fail_cn);
                                        } else if (GalleryAppImpl.country.equals("TW")) {
                                            finalHolder.picView.setImageResource(R.drawable.bg_load_fail_tw);
                                        } else {
                                            finalHolder.picView.setImageResource(R.drawable.bg_load_fail);
                                        }
                                    }
                                }
                            });
                        }

                    }
                });
            }
        }
    }

    /**
     * Returns null when decoding throws or runs out of memory.
     */
    private Bitmap decodeBitmap(int position) {
        Bitmap bitmap = null;
        try {
            // The suffix match is case-sensitive, so ".GIF" takes the thumbnail path. GIFs are
            // decoded full size in ARGB_8888 and passed to replaceBackgroundColor with color 0.
            // Other files are decoded to the item size, or to 100dp by 100dp before setItemSize is
            // called.
            if (paths.get(position).endsWith(".gif")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(paths.get(position), options);
                bitmap = BitmapUtils2.replaceBackgroundColor(bitmap, 0, true);
            } else {
                if (layoutParams != null) {
                    bitmap = BitmapUtils2.decodeThumbnail(paths.get(position),
                            layoutParams.width, layoutParams.height);
                } else {
                    bitmap = BitmapUtils2.decodeThumbnail(paths.get(position),
                            Util.dip2px(context, 100), Util.dip2px(context, 100));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Leaving selection mode also drops every selected position.
     */
    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        if (!enabled) {
            selectedPositions.clear();
        }
    }

    /**
     * Ignored outside selection mode; the Integer parameter makes remove work by value.
     */
    public void toggleSelection(Integer position) {
        if (selectionMode) {
            if (selectedPositions.contains(position)) {
                selectedPositions.remove(position);
            } else {
                selectedPositions.add(position);
            }
        }
    }

    public void clearSelection() {
        selectedPositions.clear();
    }

    /**
     * Refreshing on STOP_MOVING lets items skipped during fast scrolling load.
     */
    @Override
    public void onMovingStateChanged(MovingState state) {
        movingState = state;
        if (movingState == MovingState.STOP_MOVING) {
            notifyDataSetChanged();
        }
    }

    /**
     * Running decodes still finish and post their results.
     */
    public void cancelLoading() {
        ((ThreadPoolExecutor) executor).getQueue().clear();
        synchronized (loadingPaths) {
            loadingPaths.clear();
        }
    }

    /**
     * Mutates the shared params object, which existing item views also hold.
     */
    public void setItemSize(int width, int height) {
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
    }

    /**
     * Only views inflated after this call get the color.
     */
    public void setBackgroundColor(int color) {
        hasBackgroundColor = true;
        this.backgroundColor = color;
    }

    public void setPadding2(int padding) {
        this.padding = padding;
    }

    public void setGridView(GridViewExt gridView) {
        this.gridView = gridView;
    }


}
