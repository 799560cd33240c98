package com.tencent.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.sticker.NewItemImageView;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.cache.WatermarkCache;
import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.loadimage.RecyclingBitmapDrawable;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Shows the watermarks of the current template over the camera preview, one page each, and draws
 * the current one into the saved photo. Each watermark's element tree is read once from its main
 * template file and kept in the watermark cache under its sid.
 */
public class WatermarkShow implements View.OnClickListener {
    private static final String TAG = "WatermarkShow";
    /** Width of the frame the templates are written for. */
    private static final float DESIGN_WIDTH = 320f;
    private static WatermarkShow instance;

    public int mViewportW;
    public int mViewportH;
    public int mCameraW;
    public int mCameraH;
    public int mCosmeticW;
    public int mCosmeticH;
    public int mScreenW;
    public int mScreenH;
    public int mScreenMin;
    public int mScreenMax;
    public int screenWidth;
    public int mTopSpaceHeight;
    public int mBottomBarHeight;
    public int mLeftOffset;
    /** Orientation (0 or 90) the next photo is taken in. */
    public int mShotOrientate;
    public int mShotOrientation;
    public int shotOrientation;
    public boolean mIsScrolling;
    public static boolean sIsScrolling;
    public static boolean sIsTouching;
    /** Long-press timer of a watermark drag. */
    public static Timer sTimer;
    public String mCurrentSid;

    private Context context;
    private ViewGroup container;
    private Handler handler;
    private WatermarkViewPager viewPager;
    private int orientation;
    private boolean unlock = true;
    private boolean readOrientation = true;
    private boolean redrawNeeded = true;
    private final List<NewItemImageView> stickerViews = new ArrayList<NewItemImageView>();
    /** Uuid of the sticker being edited; empty when none is. */
    private String currentSticker = "";

    public static synchronized WatermarkShow getInstance() {
        if (instance == null) {
            instance = new WatermarkShow();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * The preview is a 3:4 viewport as wide as the screen's short side; the rest of the long side
     * is the bottom bar.
     */
    public void calcScreenParameters(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        mScreenW = metrics.widthPixels;
        mScreenH = metrics.heightPixels;
        mScreenMin = Math.min(mScreenW, mScreenH);
        mScreenMax = Math.max(mScreenW, mScreenH);
        screenWidth = mScreenW;
        mViewportW = mScreenMin;
        mViewportH = mViewportW * 4 / 3;
        initCameraControl(0);
        initCosmeticControl(0);
        mTopSpaceHeight = 0;
        mBottomBarHeight = Math.max(mScreenMax - mViewportH, 0);
        mLeftOffset = (mScreenW - mViewportW) / 2;
    }

    public void initViews(Activity activity) {
        init(activity);
        calcScreenParameters(activity);
    }

    /**
     * The size the taken photo is decoded at for its preview: the viewport's, divided by the
     * sample level (2 on devices short of memory) when there is one.
     */
    public void initCameraControl(int sampleLevel) {
        int divisor = Math.max(sampleLevel, 1);
        mCameraW = mViewportW / divisor;
        mCameraH = mViewportH / divisor;
    }

    /** The size preview frames are analysed at for faces and beauty, likewise. */
    public void initCosmeticControl(int sampleLevel) {
        int divisor = Math.max(sampleLevel, 1);
        mCosmeticW = mViewportW / divisor;
        mCosmeticH = mViewportH / divisor;
    }

    public void setPictureSampleLevel(int sampleLevel) {
        initCameraControl(sampleLevel);
    }

    public void setPreviewSampleLevel(int sampleLevel) {
        initCosmeticControl(sampleLevel);
    }

    public void setViewAndHandler(ViewGroup container, Handler handler) {
        attachViews(container, handler);
    }

    /**
     * Puts a pager of the current template's watermarks, the size of the viewport, into the
     * container; clicks on watermark items are sent to the handler.
     */
    public void attachViews(ViewGroup container, Handler handler) {
        this.container = container;
        this.handler = handler;
        if (context == null) {
            context = container.getContext();
        }
        if (viewPager == null) {
            viewPager = new WatermarkViewPager(container.getContext());
            viewPager.setAdapter(new WatermarkPagerAdapter());
            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    WatermarkDataManager.getInstance().selectWatermark(position);
                    refreshSingleData();
                }
            });
        }
        fixParent(container);
    }

    public void attachViews2(Activity activity) {
        init(activity);
    }

    /** Moves the pager into parent when it hangs elsewhere (after the screen was rebuilt). */
    public void fixParent(ViewGroup parent) {
        if (viewPager == null || parent == null || viewPager.getParent() == parent) {
            return;
        }
        if (viewPager.getParent() != null) {
            ((ViewGroup) viewPager.getParent()).removeView(viewPager);
        }
        parent.addView(viewPager, new ViewGroup.LayoutParams(mViewportW, mViewportH));
    }

    public WatermarkViewPager getViewPager() {
        return viewPager;
    }

    /** Called off the UI thread (the camera's init thread), the page is set on the UI thread. */
    public void setCurrentPage(final int page) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setCurrentPage(page);
                }
            });
            return;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(page, false);
        }
    }

    /** Shows the pages of a newly chosen template, at its current watermark. */
    public void refreshIndicator(boolean toCurrent) {
        if (viewPager != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            if (toCurrent) {
                setCurrentPage(Math.max(WatermarkDataManager.getInstance().getCurrentIndex(), 0));
            }
        }
    }

    public void refresh() {
        refreshData();
    }

    /** Called off the UI thread, the pages are refreshed on the UI thread. */
    public void refreshData() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            });
            return;
        }
        if (viewPager != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        refreshSingleData();
    }

    /** Brings the current watermark up to date with the logic values and lays it out again. */
    public void refreshSingleData() {
        String sid = WatermarkDataManager.getInstance().getCurrentSid();
        if (TextUtils.isEmpty(sid) || context == null) {
            return;
        }
        show(getDomData(sid));
    }

    /**
     * The element tree of sid: from the cache, else read from the watermark's main template file
     * and cached. Null when the watermark or its template is unknown.
     */
    public WaterMarkDomData getDomData(String sid) {
        WatermarkCache cache = MemoryCacheManager.getInstance().getWatermarkCache();
        WaterMarkDomData data = cache.getDom(sid);
        if (data == null) {
            WatermarkItem item = findItem(sid);
            if (item == null) {
                return null;
            }
            float scale = mViewportW > 0 ? mViewportW / DESIGN_WIDTH : 1f;
            data = WatermarkTemplateLoader.load(context, sid, item.getResPath(), item.getMainFile(), scale);
            if (data != null) {
                cache.putDom(sid, data);
            }
        }
        return data;
    }

    private WatermarkItem findItem(String sid) {
        WatermarkDataManager manager = WatermarkDataManager.getInstance();
        for (int i = 0; i < manager.getWatermarkCount(); i++) {
            if (sid.equals(manager.getSidAt(i))) {
                return manager.watermarks.get(i);
            }
        }
        return null;
    }

    /**
     * Merges the logic values into the tree, updates its elements and lays them out in the
     * watermark's own layout, placed at its template position plus the offsets it was dragged by.
     */
    public void show(WaterMarkDomData data) {
        if (data == null || data.rootElement == null) {
            return;
        }
        FrameElement root = data.rootElement;
        if (data.rootLayout == null) {
            data.rootLayout = new WMRelativeLayout(context, root.sid);
            data.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(data.layoutPos[2], data.layoutPos[3]));
            data.rootLayout.touchEnabled = 1;
            data.rootView = data.rootLayout;
        }
        data.rootLayout.layoutPos = data.layoutPos;
        data.rootLayout.baseSize = data.layoutPosLand;
        root.mergeLogic();
        root.update();
        int angle = unlock ? orientation : mShotOrientation;
        root.layout2(data.rootLayout, angle, true, angle, context);
        data.rootLayout.updateLayoutParams2(orientation, unlock, mShotOrientation);
        data.rootLayout.requestLayout();
    }

    /**
     * Draws the current watermark over the photo canvas: the viewport is scaled to the canvas
     * width, and the paint clears the canvas first. Called off the UI thread (the save job), the
     * views are laid out and drawn on the UI thread while the caller waits.
     */
    public void drawWatermark(final Canvas canvas, final Paint clearPaint, final int shotOrientation) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
                @Override
                public void run() {
                    drawWatermark(canvas, clearPaint, shotOrientation);
                }
            }, null);
            new Handler(Looper.getMainLooper()).post(task);
            try {
                task.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                throw new RuntimeException(e.getCause());
            }
            return;
        }
        String sid = WatermarkDataManager.getInstance().getCurrentSid();
        WaterMarkDomData data = TextUtils.isEmpty(sid) ? null : getDomData(sid);
        if (clearPaint != null) {
            canvas.drawPaint(clearPaint);
        }
        if (data == null) {
            return;
        }
        if (data.rootLayout == null || redrawNeeded) {
            show(data);
        }
        WMRelativeLayout layout = data.rootLayout;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        layout.measure(View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, params.width, params.height);
        float scale = mViewportW > 0 ? (float) canvas.getWidth() / mViewportW : 1f;
        canvas.save();
        canvas.scale(scale, scale);
        canvas.translate(params.leftMargin, params.topMargin);
        layout.draw(canvas);
        canvas.restore();
        layout.requestLayout();
        FileLogger.debug(TAG, "drawWatermark(), sid = " + sid + ", shotOrientation = " + shotOrientation + ", scale = " + scale);
    }

    /**
     * The image file of a watermark (from its folder on the SD card or in the assets), cached
     * under imageKey/file.
     */
    public RecyclingBitmapDrawable getWatermarkBitmap(String imageKey, String file, String sid, String keyname) {
        if (TextUtils.isEmpty(file) || context == null) {
            return null;
        }
        WatermarkCache cache = MemoryCacheManager.getInstance().getWatermarkCache();
        String cacheKey = imageKey + "/" + file;
        BitmapDrawable cached = cache.getImage(cacheKey);
        if (cached instanceof RecyclingBitmapDrawable) {
            return (RecyclingBitmapDrawable) cached;
        }
        Bitmap bitmap = BitmapUtils.decodeBitmap(context, sid, file, 0, null);
        if (bitmap == null) {
            FileLogger.debug(TAG, "getWatermarkBitmap(), sid = " + sid + ", keyname = " + keyname + ", no image " + file);
            return null;
        }
        RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(context.getResources(), bitmap);
        cache.putImage(cacheKey, drawable);
        return drawable;
    }

    /** The bitmap cut to the circle inscribed in it, cached under cacheKey. */
    public static RecyclingBitmapDrawable getCircleBitmap(String sid, String keyname, String cacheKey, Bitmap bitmap) {
        WatermarkCache cache = MemoryCacheManager.getInstance().getWatermarkCache();
        BitmapDrawable cached = cache.getImage(cacheKey);
        if (cached instanceof RecyclingBitmapDrawable) {
            return (RecyclingBitmapDrawable) cached;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(getInstance().context.getResources(), circle);
        cache.putImage(cacheKey, drawable);
        return drawable;
    }

    /**
     * Draws the view at the size its layout params give (or its own measured size where they
     * wrap) into a new bitmap.
     */
    public static Bitmap convertViewToBitmap(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = params != null && params.width > 0 ? params.width : 0;
        int height = params != null && params.height > 0 ? params.height : 0;
        view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getMeasuredWidth(), 1), Math.max(view.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Breaks the text into lines of at most maxChars characters, at most maxLines of them; a
     * limit below 1 is no limit.
     */
    public static String splitText(String text, int maxLines, int maxChars) {
        if (TextUtils.isEmpty(text) || maxChars < 1) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        int lines = 0;
        for (int start = 0; start < text.length() && (maxLines < 1 || lines < maxLines); start += maxChars) {
            if (lines++ > 0) {
                builder.append('\n');
            }
            builder.append(text, start, Math.min(start + maxChars, text.length()));
        }
        return builder.toString();
    }

    /** A sentence as the chooser lists show it: in quotes. */
    public String wrapText(String text) {
        return "\u201c" + text + "\u201d";
    }

    public String unwrapText(String text) {
        if (text != null && text.startsWith("\u201c") && text.endsWith("\u201d") && text.length() >= 2) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    /** A tap on a watermark item opens the chooser or editor of its click type. */
    @Override
    public void onClick(View view) {
        handleClick(view.getTag());
    }

    public void handleClick(Object tag) {
        if (!(tag instanceof KeyClickInfo) || handler == null || sIsScrolling) {
            return;
        }
        int what = messageOfClickType(((KeyClickInfo) tag).clickType);
        if (what != 0) {
            handler.sendMessage(Message.obtain(handler, what, tag));
        }
    }

    private static int messageOfClickType(int clickType) {
        switch (clickType) {
            case 1: case 3: case 12: case 13: case 15: case 17:
                return 10007;
            case 2:
                return 10009;
            case 4: case 10:
                return 10010;
            case 5: case 16:
                return 10019;
            case 6:
                return 10024;
            case 8: case 9: case 14:
                return 10008;
            case 11:
                return 10026;
            case 7: case 18:
                return 10043;
            case 19:
                return 10044;
            case 20: case 21: case 22:
                return 10047;
            default:
                return 0;
        }
    }

    /** While the orientation is not read, the watermark stays upright whatever it is given. */
    public void setOrientation(int orientation) {
        this.orientation = readOrientation ? orientation : 0;
    }

    public void setReadOrientationParam(boolean read) {
        readOrientation = read;
    }

    public void setReadPorOrLan(boolean read) {
        setReadOrientationParam(read);
    }

    /** The orientation the preview is shown in is the one the next photo is taken in. */
    public void setPreviewOrientation(int orientation) {
        mShotOrientate = orientation;
    }

    /** Turns the current watermark to the orientation and lays it out again. */
    public void applyOrientation(int orientation) {
        setOrientation(orientation);
        refreshSingleData();
    }

    public void onOrientationChanged2(int orientation) {
        applyOrientation(orientation);
    }

    public void setOrientationStatus(int orientation) {
        mShotOrientation = orientation;
    }

    public void setViewOrientation(int orientation) {
        setOrientation(orientation);
    }

    /** When unlocked the watermark follows the screen's orientation, else the shot's. */
    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }

    public void setRedrawNeeded(boolean redrawNeeded) {
        this.redrawNeeded = redrawNeeded;
    }

    /** Lays the view out at the viewport's width. */
    public void updateLayout(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && mViewportW > 0) {
            params.width = mViewportW;
            view.setLayoutParams(params);
        }
    }

    /** Ends a drag that was going on: the long-press timer stops and scrolling ends. */
    public static void cancelTimer() {
        if (sTimer != null) {
            sTimer.cancel();
            sTimer = null;
        }
        sIsScrolling = false;
    }

    public void resetShowState() {
        cancelTimer();
        sIsTouching = false;
        mIsScrolling = false;
    }

    /**
     * Puts a sticker over the preview with its top-left corner at rect's left and top, scaled by
     * scale; it becomes the sticker being edited.
     */
    public void addSticker(Bitmap bitmap, RectF rect, float scale, String stickerId) {
        if (container == null) {
            return;
        }
        NewItemImageView view = new NewItemImageView(container.getContext());
        view.setBitmap(bitmap);
        view.setLabel(stickerId);
        view.setUuid(UUID.randomUUID().toString());
        view.setInitialScale(scale);
        view.setHandler(handler);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(rect.left, rect.top);
        view.applyMatrix(matrix);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stickerViews.add(view);
        setCurrentSticker(view.getUuid());
        refreshStickers();
    }

    public void setCurrentSticker(String uuid) {
        currentSticker = uuid == null ? "" : uuid;
    }

    /** Only the sticker being edited is active (framed and movable). */
    public void refreshStickers() {
        for (NewItemImageView view : stickerViews) {
            if (currentSticker.equals(view.getUuid())) {
                view.activate();
            } else {
                view.deactivate();
            }
            view.invalidate();
        }
    }

    /** Takes the sticker being edited off the preview. */
    public void deleteSticker() {
        for (NewItemImageView view : new ArrayList<NewItemImageView>(stickerViews)) {
            if (currentSticker.equals(view.getUuid())) {
                removeSticker(view);
            }
        }
        currentSticker = "";
    }

    public void clearStickers() {
        for (NewItemImageView view : new ArrayList<NewItemImageView>(stickerViews)) {
            removeSticker(view);
        }
        currentSticker = "";
    }

    private void removeSticker(NewItemImageView view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.recycleBitmaps();
        stickerViews.remove(view);
    }

    /** The ids of the stickers on the preview, in the order they were put there. */
    public ArrayList<String> getStickerIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (NewItemImageView view : stickerViews) {
            ids.add(view.getLabel());
        }
        return ids;
    }

    public List<NewItemImageView> getStickerViews() {
        return stickerViews;
    }

    /**
     * Reports the share of a sticker picture: where it went (board, browse type), the sticker, its
     * set, face and type, and whether it was shared from the saved works (operation level 3 is 1).
     */
    public void reportStickerShare(int board, int browseType, String itemId, String themeId, String faceId,
            String stickerType, boolean fromSavedStuff) {
        ReportInfo info = ReportInfo.create(board, browseType, fromSavedStuff ? 1 : 0);
        info.setStickerid(itemId);
        info.setStickersetid(themeId);
        info.setStickerhead(faceId);
        info.setStickertype(stickerType);
        DataReport.getInstance().report(info);
    }

    public void reportEvent(int opl1, int opl2) {
        DataReport.getInstance().report(ReportInfo.create(opl1, opl2));
    }

    public void show(int opl1, int opl2) {
        reportEvent(opl1, opl2);
    }

    /** The views and cached element trees go; the next display reads the templates again. */
    public void release() {
        resetShowState();
        if (viewPager != null && viewPager.getParent() != null) {
            ((ViewGroup) viewPager.getParent()).removeView(viewPager);
        }
        viewPager = null;
        container = null;
        handler = null;
    }

    /** One page per watermark of the current template. */
    private class WatermarkPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return WatermarkDataManager.getInstance().getWatermarkCount();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup pager, int position) {
            RelativeLayout page = new RelativeLayout(pager.getContext());
            WaterMarkDomData data = getDomData(WatermarkDataManager.getInstance().getSidAt(position));
            if (data != null) {
                show(data);
                if (data.rootLayout.getParent() != null) {
                    ((ViewGroup) data.rootLayout.getParent()).removeView(data.rootLayout);
                }
                page.addView(data.rootLayout);
            }
            pager.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup pager, int position, Object object) {
            pager.removeView((View) object);
        }
    }
}
