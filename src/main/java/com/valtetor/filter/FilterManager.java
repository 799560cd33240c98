/*
 * Keeps one process-wide catalogue of image filters for a GL renderer, all in static state. `init`
 * builds every filter for the current UI language into a flat list and into titled groups, then
 * restores the last-used selection. A `FilterPreferenceStore` holds which filters are enabled and
 * their order. A SharedPreferences file named "filter" holds the last selected filter's name and
 * per-filter usage counts. `getSortedFilters` rebuilds the ordered list of enabled filters lazily,
 * only after `sortDirty` has been set by a selection change, a reset or a save. `init` must run
 * before anything that touches the list, `settings`, `prefs` or the context; the bitmap and
 * texture helpers turn raw resources into GL textures.
 */
package com.valtetor.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.tencent.mojime.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Vector;

public class FilterManager {
    /**
     * Marks the cached `sortedFilters` as possibly out of step with the store. It is set by every
     * change to selection or order and cleared only inside `getSortedFilters`. Starting true means
     * the first `getSortedFilters` call after the store exists always rebuilds.
     */
    static boolean sortDirty = true;
    /**
     * Set true by `setFilterSelected` and `saveFilters`, which `resetFilters` also reaches through
     * `setFilterSelected`; nothing in this class sets it back to false.
     */
    public static boolean filtersChanged = false;

    /**
     * Language code of the locale used for the last `buildFilterList`. `init` compares against it
     * to decide whether display strings must be rebuilt. Its starting value is never consulted on
     * the first call, because `filterList` is still null then.
     */
    private static String languageCode = "";

    /**
     * A titled bucket of filters shown together. `buildFilterList` fills `title` and `filters`,
     * and `filters` holds the same objects that also sit in the flat `filterList`. `index` and
     * `rank` are not assigned anywhere in this class.
     */
    public static class FilterGroup {
        public String title;
        public Vector<BaseFilter> filters;
        public int index;
        public int rank;
    }

    /**
     * Orders filters by descending `state`, the counter that `incrementUsage` bumps, so the
     * most-used filters come first. It is a raw `Comparator`, so handing it anything other than
     * `BaseFilter` fails with a `ClassCastException` in `compare`.
     */
    public static class UsageComparator implements Comparator {
        @Override
        public int compare(Object emp1, Object emp2) {
            return compareUsage((BaseFilter) emp1, (BaseFilter) emp2);
        }

        public int compareUsage(BaseFilter filter1, BaseFilter filter2) {
            // Subtracts the first argument's count from the second's, which reverses the natural
            // order. Example: `filter1.state` = 7 and `filter2.state` = 3 gives 3 - 7 = -4, so
            // `filter1` sorts ahead.
            return filter2.state - filter1.state;
        }
    };

    /**
     * One shared instance is enough because the comparator holds no state of its own.
     */
    public static UsageComparator usageComparator = new UsageComparator();

    /**
     * Never returns null once `init` has run. A null name, or the original filter's own name,
     * returns `originalFilter` at once. Otherwise it scans `filterList` linearly and falls back to
     * `originalFilter` when nothing matches. An empty name skips the scan and also ends at
     * `originalFilter`, whichever branch it takes. `restoreLastFilter` relies on this when nothing
     * has been stored yet.
     */
    public static BaseFilter findFilter(String name) {
        if (name == null || name.equals(originalFilter.getName()))  {
            return originalFilter;
        }
        if (name != null && name.length() > 0) {
            for (int i = 0; i < filterList.size(); i++) {
                BaseFilter filter = filterList.get(i);
                // Matches on the internal `getName()`, not the localized display name, so lookups
                // survive a language change. If two filters share a name, the first in catalogue
                // order wins.
                if (filter.getName().equals(name)) return filter;
            }
        }
        return originalFilter;
    }

    /**
     * Raises the in-memory `state` by one and writes the new value to `prefs`. The key is the
     * display name, not `getName()`. Most display names come from string resources, so the same
     * filter can be counted under different keys in different languages. This class writes these
     * counts but does not read them back into `state`.
     */
    public static void incrementUsage(BaseFilter filter) {
        filter.state++;
        SharedPreferences.Editor ep = prefs.edit();
        ep.putInt(filter.getDisplayName(), filter.state);
        // `commit()` writes synchronously and blocks the calling thread until the preferences file
        // is updated.
        ep.commit();
    }

    /**
     * The `LensFilter` created fresh by each rebuilding `init`. It is always at index 0 of
     * `filterList`, belongs to no group, and is the fallback result of `findFilter`.
     */
    public static LensFilter originalFilter;


    /**
     * Opens the raw resource, passes its stream through `DesFileCrypto.readDecrypted`, and decodes
     * the bytes as ARGB_8888. Returns null when the read yields null; `BitmapFactory` also returns
     * null for bytes it cannot decode. It needs `appContext`, so it only works after `setContext`
     * or `init`.
     */
    public static Bitmap loadBitmap(int resourceID) {
        InputStream is = appContext.getResources().openRawResource(resourceID);
        byte[] originalBytes = DesFileCrypto.readDecrypted(is);
        // The stream is closed before the null check, so the early return on failed input still
        // releases it.
        StreamUtils.closeQuietly(is);
        if (originalBytes == null) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 uses four bytes per pixel. Example: a 512x512 image takes 512*512*4 =
        // 1,048,576 bytes in memory.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(originalBytes, 0, originalBytes.length, options);
        return bitmap;
    }

    /**
     * Same path as `loadBitmap`, but the caller chooses the pixel format; for example, RGB_565
     * halves memory compared with ARGB_8888. `inPreferredConfig` is a preference only, and the
     * decoder may return a different config.
     */
    public static Bitmap loadBitmapWithConfig(int resourceID, Bitmap.Config bitmapConfig) {
        InputStream is = appContext.getResources().openRawResource(resourceID);
        byte[] originalBytes = DesFileCrypto.readDecrypted(is);
        StreamUtils.closeQuietly(is);
        if (originalBytes == null) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = bitmapConfig;
        Bitmap bitmap = BitmapFactory.decodeByteArray(originalBytes, 0, originalBytes.length, options);
        return bitmap;
    }

    /**
     * Must be called on a thread with a current GL ES 2.0 context. Returns the new texture name,
     * or 0 when the bitmap could not be loaded. GL reserves 0 and `glGenTextures` never hands it
     * out, so 0 works as a failure marker.
     */
    public static int createTexture(int resourceId) {
        Bitmap bitmap = FilterManager.loadBitmap(resourceId);
        if (bitmap != null) {
            // `glGenTextures` writes names into an array, so a one-element array receives the
            // single name.
            int[] retTexture = new int[1];
            GLES20.glGenTextures(1, retTexture, 0);
            // Binding is required before the parameter and upload calls below. The texture stays
            // bound to GL_TEXTURE_2D on the active unit after this method returns.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, retTexture[0]);
            // Nearest-neighbour sampling with a non-mipmap minification filter. The texture is
            // therefore complete with level 0 alone, and no mipmaps are generated.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);

            // Clamp-to-edge on both axes, together with the non-mipmap filter above, is what GL ES
            // 2.0 requires for non-power-of-two textures. This lets resources of any size load
            // without padding.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            // Uploads level 0 using the bitmap's own format and type. GL keeps its own copy, which
            // is why the bitmap can be recycled on the next line.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // Frees the bitmap's pixel memory at once rather than waiting for garbage collection.
            // The bitmap must not be used after this call.
            bitmap.recycle();
            return retTexture[0];
        }
        return 0;

    }

    /**
     * The active filter. `saveLastFilter` assigns it, and `restoreLastFilter` reaches it through
     * that method.
     */
    public static BaseFilter currentFilter;
    /**
     * The full catalogue in build order, with `originalFilter` first. It is replaced by a new
     * vector holding new filter objects on every rebuilding `init`.
     */
    private static Vector<BaseFilter> filterList;
    /**
     * The enabled filters in stored order. `getSortedFilters` replaces it wholesale, so a vector
     * obtained earlier stops reflecting later changes.
     */
    public static Vector<BaseFilter> sortedFilters;
    /**
     * The titled groups in the order `buildFilterList` adds them; replaced on every rebuild.
     */
    private static Vector<FilterGroup> groups;

    /**
     * Static reference set by `setContext`; used for resources by `loadBitmap`,
     * `loadBitmapWithConfig` and `buildFilterList`.
     */
    private static Context appContext;
    public static final int MIN_COUNT = 1;
    public static final int MAX_RECENT = 5;

    /**
     * Returns a new, independent, empty vector on each call.
     */
    public static Vector<BaseFilter> emptyFilterList() {
        return new Vector<BaseFilter>();
    }

    /**
     * Creates `filterList` and `groups` from scratch and registers every filter. Each entry gets a
     * drawable resource id in `index`, a code string in `vertexShader`, and `displayName`, `label`
     * and `group` strings. Each is then added both to one group and to the flat list. It requires
     * `appContext` and `originalFilter` to be set, which `init` does beforehand. Because strings
     * are read here, a rebuild is what picks up a new language.
     */
    private static void buildFilterList() {
        filterList = new Vector<BaseFilter>();

        // Added before any other filter, so the original is always at index 0 and is outside every
        // group.
        filterList.add(originalFilter);


        groups = new Vector<FilterGroup>();

        Resources res = appContext.getResources();
        // Set here rather than in `init` because it needs resources. Since `init` recreates
        // `originalFilter` before each build, the name is refreshed for the current language.
        originalFilter.displayName = appContext.getResources().getString(R.string.filter_fantasy_segregation);


        // Groups appear in `groups` in the order of their `groups.add` calls. Filters appear
        // inside a group in the order of their `filters.add` calls.
        FilterGroup groupBeauty = new FilterGroup();
        groupBeauty.title = res.getString(R.string.filter_group_beauty_skin);
        groupBeauty.filters = new Vector<BaseFilter>();
        groups.add(groupBeauty);

        // Pattern repeated for every entry below: create the filter, set its fields, then add it
        // to the current group and to `filterList`.
        BaseFilter beauty = new BeautyFilter();
        beauty.index = R.drawable.filter_beautify;
        beauty.displayName =res.getString(R.string.filter_beautify);
        beauty.vertexShader = "0005";
        beauty.label =res.getString(R.string.filter_beautify_desc);
        beauty.group =res.getString(R.string.filter_camera_group);
        groupBeauty.filters.add(beauty);
        filterList.add(beauty);

        // Here the filter goes into the group before its fields are set. Both vectors hold the
        // same reference, so the later assignments are visible through the group as well.
        BaseFilter depthWhiting = SkinFilter.createDepthWhitening();
        groupBeauty.filters.add(depthWhiting);
        depthWhiting.index = R.drawable.filter_deep_beautify;
        depthWhiting.vertexShader = "0032";
        depthWhiting.displayName =res.getString(R.string.filter_deep_beautify);
        depthWhiting.label =res.getString(R.string.filter_deep_beautify_desc);
        depthWhiting.group =res.getString(R.string.filter_watermark_group);
        filterList.add(depthWhiting);

        BaseFilter smoothskin = SkinFilter.createSmoothSkin();
        groupBeauty.filters.add(smoothskin);
        smoothskin.index = R.drawable.filter_skin_whiting;
        smoothskin.vertexShader = "0033";
        smoothskin.displayName =res.getString(R.string.filter_skin_whiting);
        smoothskin.label =res.getString(R.string.filter_skin_whiting_desc);
        smoothskin.group =res.getString(R.string.filter_watermark_group);
        filterList.add(smoothskin);

        BaseFilter Sweet_Pleasant = SkinFilter.createSweetPleasant();
        groupBeauty.filters.add(Sweet_Pleasant);
        Sweet_Pleasant.index = R.drawable.filter_slim_face;
        Sweet_Pleasant.vertexShader = "0034";
        Sweet_Pleasant.displayName =res.getString(R.string.filter_slim_face);
        Sweet_Pleasant.label =res.getString(R.string.filter_slim_face_desc);
        Sweet_Pleasant.group =res.getString(R.string.filter_watermark_group);
        filterList.add(Sweet_Pleasant);

        BaseFilter freshBeauty = SkinFilter.createFreshBeauty();
        groupBeauty.filters.add(freshBeauty);
        freshBeauty.index = R.drawable.filter_fresh_beautify;
        freshBeauty.vertexShader = "0035";
        freshBeauty.displayName =res.getString(R.string.filter_fresh_beautify);
        freshBeauty.label =res.getString(R.string.filter_fresh_beautify_desc);
        freshBeauty.group =res.getString(R.string.filter_camera_group);
        filterList.add(freshBeauty);

        BaseFilter Eclectic_RedLips = SkinFilter.createEclecticRedLips();
        groupBeauty.filters.add(Eclectic_RedLips);
        Eclectic_RedLips.index = R.drawable.filter_redlip;
        Eclectic_RedLips.vertexShader = "0036";
        Eclectic_RedLips.displayName =res.getString(R.string.filter_redlip);
        Eclectic_RedLips.label =res.getString(R.string.filter_redlip_desc);
        Eclectic_RedLips.group =res.getString(R.string.filter_watermark_15);
        filterList.add(Eclectic_RedLips);


        BaseFilter whitening = new FreshWhiteningFilter();
        whitening.index = R.drawable.filter_whiting;
        whitening.vertexShader = "0050";
        whitening.displayName =res.getString(R.string.filter_whiting);
        whitening.label =res.getString(R.string.filter_whiting_desc);
        whitening.group =res.getString(R.string.filter_watermark_group);
        groupBeauty.filters.add(whitening);
        filterList.add(whitening);

        BaseFilter LittleSunShine = PresetFilter.createLittleSunShine();
        LittleSunShine.index = R.drawable.filter_sunshow;
        LittleSunShine.displayName =res.getString(R.string.filter_sunshow);
        LittleSunShine.vertexShader = "0051";
        LittleSunShine.label =res.getString(R.string.filter_sunshow_desc);
        LittleSunShine.group =res.getString(R.string.filter_watermark_group);
        groupBeauty.filters.add(LittleSunShine);
        filterList.add(LittleSunShine);


        BaseFilter naturalBeauty = PresetFilter.createNaturalBeauty();
        naturalBeauty.index = R.drawable.filter_beautify;
        // Display name and label are literals rather than resources, so they stay the same
        // whatever the UI language.
        naturalBeauty.displayName =  "自然美肤";
        naturalBeauty.vertexShader = "0005";
        naturalBeauty.label =  "自然美肤";
        naturalBeauty.group =res.getString(R.string.filter_camera_group);
        groupBeauty.filters.add(naturalBeauty);
        filterList.add(naturalBeauty);


        // Constructed with an explicit internal name plus three raw resource ids, unlike the
        // factory-made filters above.
        BaseFilter sketchMyFilter_xs = new SketchFilter("SketchMyFilter_xs", R.raw.sketch_xs_1, R.raw.sketch_xs_2, R.raw.sketch_xs_3);
        sketchMyFilter_xs.index = R.drawable.filter_beautify;
        sketchMyFilter_xs.displayName =  "写生素描";
        sketchMyFilter_xs.vertexShader = "0005";
        sketchMyFilter_xs.label =  "写生素描";
        sketchMyFilter_xs.group =res.getString(R.string.filter_camera_group);
        groupBeauty.filters.add(sketchMyFilter_xs);
        filterList.add(sketchMyFilter_xs);

        BaseFilter sketchMyFilter_gd = new SketchFilter("SketchMyFilter_gd", R.raw.sketch_gd_1, R.raw.sketch_gd_2, R.raw.sketch_gd_3);
        sketchMyFilter_gd.index = R.drawable.filter_beautify;
        sketchMyFilter_gd.displayName =  "古典素描";
        sketchMyFilter_gd.vertexShader = "0005";
        sketchMyFilter_gd.label =  "古典素描";
        sketchMyFilter_gd.group =res.getString(R.string.filter_camera_group);
        groupBeauty.filters.add(sketchMyFilter_gd);
        filterList.add(sketchMyFilter_gd);


        BaseFilter multiTexFilter01 = MultiTextureFilter.createFilter1();
        multiTexFilter01.index = R.drawable.filter_beautify;
        multiTexFilter01.displayName =  "天生丽质";
        multiTexFilter01.vertexShader = "0005";
        multiTexFilter01.label =  "天生丽质";
        multiTexFilter01.group =res.getString(R.string.filter_camera_group);
        groupBeauty.filters.add(multiTexFilter01);
        filterList.add(multiTexFilter01);

        BaseFilter multiTexFilter02 = MultiTextureFilter.createFilter4();
        multiTexFilter02.index = R.drawable.filter_beautify;
        multiTexFilter02.displayName =  "亮丽白皙";
        multiTexFilter02.vertexShader = "0005";
        multiTexFilter02.label =  "亮丽白皙";
        multiTexFilter02.group =res.getString(R.string.filter_camera_group);
        groupBeauty.filters.add(multiTexFilter02);
        filterList.add(multiTexFilter02);


        // The numeric suffixes on group variables do not follow their position; `groups.add` order
        // alone decides where each group appears. This group is the second.
        FilterGroup group4 = new FilterGroup();
        group4.title =res.getString(R.string.filter_group_theme_ym);
        group4.filters = new Vector<BaseFilter>();
        groups.add(group4);

        BaseFilter theme10 = theme.createSummerTime();
        theme10.index = R.drawable.filter_summertime;
        theme10.displayName =res.getString(R.string.filter_SummerTime);
        theme10.vertexShader = "0052";
        theme10.label =res.getString(R.string.filter_SummerTime_desc);
        theme10.group =res.getString(R.string.filter_watermark_group);
        group4.filters.add(theme10);
        filterList.add(theme10);


        BaseFilter theme12 = theme.createFoggy();
        theme12.index = R.drawable.filter_foggy;
        theme12.displayName =res.getString(R.string.filter_Foggy);
        theme12.vertexShader = "0006";
        theme12.label =res.getString(R.string.filter_Foggy_desc);
        theme12.group =res.getString(R.string.filter_watermark_group);
        group4.filters.add(theme12);
        filterList.add(theme12);


        BaseFilter theme13 = theme.createFacialContacyBest();
        theme13.index = R.drawable.filter_facialcontacybest;
        theme13.displayName =res.getString(R.string.filter_FacialContacyBest);
        theme13.vertexShader = "0053";
        theme13.label =res.getString(R.string.filter_FacialContacyBest_desc);
        theme13.group =res.getString(R.string.filter_watermark_group);
        group4.filters.add(theme13);
        filterList.add(theme13);


        BaseFilter theme14 = theme.createSprightlyMike();
        theme14.index = R.drawable.filter_sprightlymike;
        theme14.displayName =res.getString(R.string.filter_SprightlyMike);
        theme14.vertexShader = "0054";
        theme14.label =res.getString(R.string.filter_SprightlyMike_desc);
        theme14.group =res.getString(R.string.filter_watermark_group);
        group4.filters.add(theme14);
        filterList.add(theme14);


        BaseFilter theme15 = theme.createFuturistic();
        theme15.index = R.drawable.filter_futuristic;
        theme15.displayName =res.getString(R.string.filter_futuristic);
        theme15.vertexShader = "0055";
        theme15.label =res.getString(R.string.filter_futuristic_desc);
        theme15.group =res.getString(R.string.filter_watermark_group);
        group4.filters.add(theme15);
        filterList.add(theme15);


        BaseFilter theme_niuNaiBai = theme.createNiuNaiBai();
        theme_niuNaiBai.index = R.drawable.filter_niunaibai;
        theme_niuNaiBai.displayName =res.getString(R.string.filter_niuNaiBaiFilter);
        theme_niuNaiBai.vertexShader = "0056";
        theme_niuNaiBai.label =res.getString(R.string.filter_niuNaiBaiFilter_desc);
        theme_niuNaiBai.group =res.getString(R.string.filter_watermark_group);
        group4.filters.add(theme_niuNaiBai);
        filterList.add(theme_niuNaiBai);



        // Third group in `groups`.
        FilterGroup group7 = new FilterGroup();
        group7.title =res.getString(R.string.filter_group_ad);
        group7.filters = new Vector<BaseFilter>();
        groups.add(group7);

        BaseFilter enlarge = EffectFilters.createBubble();
        enlarge.index = R.drawable.filter_bubble;
        enlarge.displayName =res.getString(R.string.filter_BubbleFilter);
        enlarge.vertexShader = "0002";
        enlarge.label =res.getString(R.string.filter_BubbleFilter_desc);
        enlarge.group =res.getString(R.string.filter_camera_group);
        group7.filters.add(enlarge);
        filterList.add(enlarge);

        BaseFilter swirl = theme.createSwirl();
        swirl.index = R.drawable.filter_swirl;
        swirl.displayName =res.getString(R.string.filter_SwirlFilter);
        swirl.vertexShader = "0003";
        swirl.label =res.getString(R.string.filter_SwirlFilter_desc);
        swirl.group =res.getString(R.string.filter_camera_group);
        group7.filters.add(swirl);
        filterList.add(swirl);


        BaseFilter motherShip = EffectFilters.createMotherShip();
        motherShip.index = R.drawable.filter_mothership;
        motherShip.displayName =res.getString(R.string.filter_spaceship_MotherShip);
        motherShip.vertexShader = "0004";
        motherShip.label =res.getString(R.string.filter_MotherShip_desc);
        motherShip.group =res.getString(R.string.filter_animoji_group_2);
        group7.filters.add(motherShip);
        filterList.add(motherShip);

        BaseFilter SeaBottom = theme.createSeaBottom();
        SeaBottom.index = R.drawable.filter_seabottom;
        SeaBottom.displayName =res.getString(R.string.filter_SeaBottom);
        SeaBottom.vertexShader = "0007";
        SeaBottom.label =res.getString(R.string.filter_SeaBottom_desc);
        SeaBottom.group =res.getString(R.string.filter_animoji_group);
        group7.filters.add(SeaBottom);
        filterList.add(SeaBottom);

        BaseFilter DevilSpirit = theme.createEvilGhost();
        DevilSpirit.index = R.drawable.filter_evil_ghost;
        DevilSpirit.displayName =res.getString(R.string.filter_evil_ghost);
        DevilSpirit.vertexShader = "0008";
        DevilSpirit.label =res.getString(R.string.filter_evil_ghost_desc);
        DevilSpirit.group =res.getString(R.string.filter_animoji_group);
        group7.filters.add(DevilSpirit);
        filterList.add(DevilSpirit);


        BaseFilter goodLadyTea = theme.createGoodLadyTea();
        goodLadyTea.index = R.drawable.filter_guanyin;
        goodLadyTea.displayName =res.getString(R.string.filter_guanyin);
        goodLadyTea.vertexShader = "0010";
        goodLadyTea.label =res.getString(R.string.filter_guanyin_desc);
        goodLadyTea.group =res.getString(R.string.filter_dynamic_text_group);
        group7.filters.add(goodLadyTea);
        filterList.add(goodLadyTea);


        // Fourth group in `groups`.
        FilterGroup group2 = new FilterGroup();
        group2.title =res.getString(R.string.filter_group_story);
        group2.filters = new Vector<BaseFilter>();
        groups.add(group2);

        BaseFilter stars_hyaline = theme.createStarsHyaline();
        stars_hyaline.index = R.drawable.filter_stars_hyaline;
        stars_hyaline.displayName =res.getString(R.string.filter_stars_hyaline);
        stars_hyaline.vertexShader = "0057";
        stars_hyaline.label =res.getString(R.string.filter_stars_hyaline_desc);
        stars_hyaline.group =res.getString(R.string.filter_camera_group);
        group2.filters.add(stars_hyaline);
        filterList.add(stars_hyaline);

        BaseFilter wave_comfortable = theme.createWaveComfortable();
        wave_comfortable.index = R.drawable.filter_wave_comfortable;
        wave_comfortable.displayName =res.getString(R.string.filter_wave_comfortable);
        wave_comfortable.vertexShader = "0058";
        wave_comfortable.label =res.getString(R.string.filter_wave_comfortable_desc);
        wave_comfortable.group =res.getString(R.string.filter_camera_group);
        group2.filters.add(wave_comfortable);
        filterList.add(wave_comfortable);


        BaseFilter SmogFilter = theme.createSmog();
        SmogFilter.index = R.drawable.filter_smog;
        SmogFilter.displayName =res.getString(R.string.filter_smog);
        SmogFilter.vertexShader = "0009";
        SmogFilter.label =res.getString(R.string.filter_smog_desc);
        SmogFilter.group =res.getString(R.string.filter_animoji_group_2);
        group2.filters.add(SmogFilter);
        filterList.add(SmogFilter);


        BaseFilter Aurora = EffectFilters.createAurora();
        Aurora.index = R.drawable.filter_aurora;
        Aurora.displayName =res.getString(R.string.filter_aurora);
        Aurora.vertexShader = "0023";
        Aurora.label =res.getString(R.string.filter_aurora_desc);
        Aurora.group =res.getString(R.string.filter_compound_group);
        group2.filters.add(Aurora);
        filterList.add(Aurora);


        BaseFilter Kimono = theme.createKimono();
        Kimono.index = R.drawable.filter_kimono;
        Kimono.displayName =res.getString(R.string.filter_Kimono);
        Kimono.vertexShader = "0059";
        Kimono.label =res.getString(R.string.filter_Kimono_desc);
        Kimono.group =res.getString(R.string.filter_camera_group);
        group2.filters.add(Kimono);
        filterList.add(Kimono);


        // Fifth group in `groups`.
        FilterGroup group3 = new FilterGroup();
        group3.title =res.getString(R.string.filter_group_filter);
        group3.filters = new Vector<BaseFilter>();
        groups.add(group3);

        BaseFilter FishEyeFilter = PresetFilter2.createFisheye();
        group3.filters.add(FishEyeFilter);
        FishEyeFilter.displayName =res.getString(R.string.filter_fisheye);
        FishEyeFilter.index = R.drawable.filter_fisheye;
        FishEyeFilter.vertexShader = "0037";
        FishEyeFilter.label =res.getString(R.string.filter_fisheye_desc);
        FishEyeFilter.group =res.getString(R.string.filter_camera_group);
        filterList.add(FishEyeFilter);

        BaseFilter MirrowVFilter = PresetFilter2.createMirrorV();
        group3.filters.add(MirrowVFilter);
        MirrowVFilter.displayName =res.getString(R.string.filter_mirror1);
        MirrowVFilter.index = R.drawable.filter_mirror1;
        MirrowVFilter.vertexShader = "0038";
        MirrowVFilter.label =res.getString(R.string.filter_mirror1_desc);
        MirrowVFilter.group =res.getString(R.string.filter_camera_group);
        filterList.add(MirrowVFilter);

        BaseFilter MirrowHFilter = PresetFilter2.createMirrorH();
        group3.filters.add(MirrowHFilter);
        MirrowHFilter.index = R.drawable.filter_mirror0;
        MirrowHFilter.displayName =res.getString(R.string.filter_mirror0);
        MirrowHFilter.vertexShader = "0039";
        MirrowHFilter.label =res.getString(R.string.filter_mirror0_desc);
        MirrowHFilter.group =res.getString(R.string.filter_camera_group);
        filterList.add(MirrowHFilter);

        BaseFilter FlexFilter = PresetFilter2.createFlex();
        group3.filters.add(FlexFilter);
        FlexFilter.index = R.drawable.filter_flex;
        FlexFilter.displayName =res.getString(R.string.filter_flex);
        FlexFilter.vertexShader = "0040";
        FlexFilter.label =res.getString(R.string.filter_flex_desc);
        FlexFilter.group =res.getString(R.string.filter_camera_group);
        filterList.add(FlexFilter);


        BaseFilter TwirlFilter = PresetFilter2.createTwirl();
        group3.filters.add(TwirlFilter);
        TwirlFilter.index = R.drawable.filter_twirl;
        TwirlFilter.displayName =res.getString(R.string.filter_twirl);
        TwirlFilter.vertexShader = "0042";
        TwirlFilter.label =res.getString(R.string.filter_twirl_desc);
        TwirlFilter.group =res.getString(R.string.filter_camera_group);
        filterList.add(TwirlFilter);


        BaseFilter KaleidoscopeFilter = PresetFilter2.createKaleidoscope();
        group3.filters.add(KaleidoscopeFilter);
        KaleidoscopeFilter.index = R.drawable.filter_kaleidoscope;
        KaleidoscopeFilter.displayName =res.getString(R.string.filter_kaleidoscope);
        KaleidoscopeFilter.vertexShader = "0043";
        KaleidoscopeFilter.label =res.getString(R.string.filter_kaleidoscope_desc);
        KaleidoscopeFilter.group =res.getString(R.string.filter_camera_group);
        filterList.add(KaleidoscopeFilter);


        BaseFilter TimeChannelFilter = PresetFilter2.createTimeChannel();
        group3.filters.add(TimeChannelFilter);
        TimeChannelFilter.index = R.drawable.filter_timechannel;
        TimeChannelFilter.displayName =res.getString(R.string.filter_timechannel);
        TimeChannelFilter.vertexShader = "0044";
        TimeChannelFilter.label =res.getString(R.string.filter_timechannel_desc);
        TimeChannelFilter.group =res.getString(R.string.filter_camera_group);
        filterList.add(TimeChannelFilter);


        BaseFilter XRayFilter = PresetFilter2.createXray();
        group3.filters.add(XRayFilter);
        XRayFilter.index = R.drawable.filter_xray;
        XRayFilter.displayName =res.getString(R.string.filter_xray);
        XRayFilter.vertexShader = "0045";
        XRayFilter.label =res.getString(R.string.filter_xray_desc);
        XRayFilter.group =res.getString(R.string.filter_camera_group);
        filterList.add(XRayFilter);


        BaseFilter ThermalImageFilter = PresetFilter2.createThermalImage();
        group3.filters.add(ThermalImageFilter);
        ThermalImageFilter.index = R.drawable.filter_thermaimage;
        ThermalImageFilter.displayName =res.getString(R.string.filter_thermaimage);
        ThermalImageFilter.vertexShader = "0046";
        ThermalImageFilter.label =res.getString(R.string.filter_thermaimage_desc);
        ThermalImageFilter.group =res.getString(R.string.filter_camera_group);
        filterList.add(ThermalImageFilter);


        // Sixth group in `groups`.
        FilterGroup CoolFunny = new FilterGroup();
        CoolFunny.title =res.getString(R.string.filter_group_cool_funny);
        CoolFunny.filters = new Vector<BaseFilter>();
        groups.add(CoolFunny);

        BaseFilter CoolFunny_PaintFilter = new PaintFilter();
        CoolFunny_PaintFilter.index = R.drawable.filter_canvas;
        CoolFunny_PaintFilter.displayName =res.getString(R.string.filter_canvas);
        CoolFunny_PaintFilter.vertexShader = "0028";
        CoolFunny_PaintFilter.label =res.getString(R.string.filter_canvas_desc);
        CoolFunny_PaintFilter.group =res.getString(R.string.filter_camera_group);
        CoolFunny.filters.add(CoolFunny_PaintFilter);
        filterList.add(CoolFunny_PaintFilter);

        BaseFilter cameraFilter0003 = new GlassLanternFilter();
        cameraFilter0003.index = R.drawable.filter_glass_lantern;
        cameraFilter0003.displayName =res.getString(R.string.filter_glass_lantern);
        cameraFilter0003.vertexShader = "0029";
        cameraFilter0003.label =res.getString(R.string.filter_glass_lantern_desc);
        cameraFilter0003.group =res.getString(R.string.filter_camera_group);
        CoolFunny.filters.add(cameraFilter0003);
        filterList.add(cameraFilter0003);

        BaseFilter CoolFunny_ChineseFilter = new ChineseCutoutFilter();
        CoolFunny.filters.add(CoolFunny_ChineseFilter);
        CoolFunny_ChineseFilter.index = R.drawable.filter_chinese_steelcutoutz;
        CoolFunny_ChineseFilter.displayName =res.getString(R.string.filter_chinese_steelcutoutz);
        CoolFunny_ChineseFilter.vertexShader = "0030";
        CoolFunny_ChineseFilter.label =res.getString(R.string.filter_chinese_steelcutoutz_desc);
        CoolFunny_ChineseFilter.group =res.getString(R.string.filter_camera_group);
        filterList.add(CoolFunny_ChineseFilter);

        BaseFilter CoolFunny_NewYearFilter = new NewYearFilter();
        CoolFunny.filters.add(CoolFunny_NewYearFilter);
        CoolFunny_NewYearFilter.index = R.drawable.filter_chinese_new_year;
        CoolFunny_NewYearFilter.displayName =res.getString(R.string.filter_chinese_new_year);
        CoolFunny_NewYearFilter.vertexShader = "0031";
        CoolFunny_NewYearFilter.label =res.getString(R.string.filter_chinese_new_year_desc);
        CoolFunny_NewYearFilter.group =res.getString(R.string.filter_camera_group);
        filterList.add(CoolFunny_NewYearFilter);


        // Seventh group in `groups`.
        FilterGroup group6 = new FilterGroup();
        group6.title =res.getString(R.string.filter_group_animojis);
        group6.filters = new Vector<BaseFilter>();
        groups.add(group6);

        BaseFilter shareFilmFilter_zaoqiang = EffectFilters.createShareFilmZaoqiang();
        shareFilmFilter_zaoqiang.index = R.drawable.filter_share_film_zaoqiang;
        shareFilmFilter_zaoqiang.displayName =res.getString(R.string.filter_share_film_zaoqiang);
        shareFilmFilter_zaoqiang.vertexShader = "0011";
        shareFilmFilter_zaoqiang.label =res.getString(R.string.filter_share_film_zaoqiang_desc);
        shareFilmFilter_zaoqiang.group =res.getString(R.string.filter_camera_group);
        group6.filters.add(shareFilmFilter_zaoqiang);
        filterList.add(shareFilmFilter_zaoqiang);

        BaseFilter shareFilmFilter_taixiongnan = EffectFilters.createShareFilmTaixiongnan();
        shareFilmFilter_taixiongnan.index = R.drawable.filter_share_film_taixiongnan;
        shareFilmFilter_taixiongnan.displayName =res.getString(R.string.filter_share_film_taixiongnan);
        shareFilmFilter_taixiongnan.vertexShader = "0012";
        shareFilmFilter_taixiongnan.label =res.getString(R.string.filter_share_film_taixiongnan_desc);
        shareFilmFilter_taixiongnan.group =res.getString(R.string.filter_camera_group);
        group6.filters.add(shareFilmFilter_taixiongnan);
        filterList.add(shareFilmFilter_taixiongnan);

        BaseFilter shareFilmFilter_yueguangbao = new ShareFilmFilter();
        shareFilmFilter_yueguangbao.index = R.drawable.filter_share_film_yueguangbao;
        shareFilmFilter_yueguangbao.displayName =res.getString(R.string.filter_share_film_yueguangbao);
        shareFilmFilter_yueguangbao.vertexShader = "0013";
        shareFilmFilter_yueguangbao.label =res.getString(R.string.filter_share_film_yueguangbao_desc);
        shareFilmFilter_yueguangbao.group =res.getString(R.string.filter_camera_group);
        group6.filters.add(shareFilmFilter_yueguangbao);
        filterList.add(shareFilmFilter_yueguangbao);

        BaseFilter star = theme.createStar();
        star.index = R.drawable.filter_star;
        star.displayName =res.getString(R.string.filter_star);
        star.vertexShader = "0014";
        star.label =res.getString(R.string.filter_star_desc);
        star.group =res.getString(R.string.filter_camera_group);
        group6.filters.add(star);
        filterList.add(star);

        BaseFilter lantern = theme.createLantern();
        lantern.index = R.drawable.filter_lantern;
        lantern.displayName =res.getString(R.string.filter_lantern);
        lantern.vertexShader = "0015";
        lantern.label =res.getString(R.string.filter_lantern_desc);
        lantern.group =res.getString(R.string.filter_camera_group);
        group6.filters.add(lantern);
        filterList.add(lantern);

        BaseFilter persimmon = theme.createPersimmon();
        persimmon.index = R.drawable.filter_persimmon;
        persimmon.displayName =res.getString(R.string.filter_persimmon);
        persimmon.vertexShader = "0016";
        persimmon.label =res.getString(R.string.filter_persimmon_desc);
        persimmon.group =res.getString(R.string.filter_camera_group);
        group6.filters.add(persimmon);
        filterList.add(persimmon);

        BaseFilter diamond = theme.createDiamond();
        diamond.index = R.drawable.filter_diamond;
        diamond.displayName =res.getString(R.string.filter_diamond);
        diamond.vertexShader = "0017";
        diamond.label =res.getString(R.string.filter_diamond_desc);
        diamond.group =res.getString(R.string.filter_camera_group);
        group6.filters.add(diamond);
        filterList.add(diamond);

        BaseFilter LaplacianFilter = new ShareLaplacianFilter();
        LaplacianFilter.index = R.drawable.filter_laplacian;
        LaplacianFilter.displayName =res.getString(R.string.filter_Laplacian);
        LaplacianFilter.vertexShader = "0018";
        LaplacianFilter.label =res.getString(R.string.filter_Laplacian_desc);
        LaplacianFilter.group =res.getString(R.string.filter_camera_group);
        group6.filters.add(LaplacianFilter);
        filterList.add(LaplacianFilter);

        BaseFilter Chinese_Ink_Painting = theme.createChineseInkPainting();
        Chinese_Ink_Painting.index = R.drawable.filter_chinese_ink_painting;
        Chinese_Ink_Painting.displayName =res.getString(R.string.filter_chinese_ink_painting);
        Chinese_Ink_Painting.vertexShader = "0019";
        Chinese_Ink_Painting.label =res.getString(R.string.filter_chinese_ink_painting_desc);
        Chinese_Ink_Painting.group =res.getString(R.string.filter_camera_group);
        group6.filters.add(Chinese_Ink_Painting);
        filterList.add(Chinese_Ink_Painting);

        BaseFilter enlightened = EffectFilters.createChangeChange();
        enlightened.index = R.drawable.filter_changechange;
        enlightened.displayName =res.getString(R.string.filter_ChangeChange);
        enlightened.vertexShader = "0020";
        enlightened.label =res.getString(R.string.filter_ChangeChange_desc);
        enlightened.group =res.getString(R.string.filter_camera_group);
        group6.filters.add(enlightened);
        filterList.add(enlightened);

        BaseFilter dust = theme.createDust();
        dust.index = R.drawable.filter_dust;
        dust.displayName =res.getString(R.string.filter_dust);
        dust.vertexShader = "0060";
        dust.label =res.getString(R.string.filter_dust_desc);
        dust.group =res.getString(R.string.filter_camera_group);
        group6.filters.add(dust);
        filterList.add(dust);


        BaseFilter WaterWave = new WaterWaveFilter();
        WaterWave.index = R.drawable.filter_waterwave;
        WaterWave.displayName =res.getString(R.string.filter_WaterWave);
        WaterWave.vertexShader = "0021";
        WaterWave.label =res.getString(R.string.filter_WaterWave_desc);
        WaterWave.group =res.getString(R.string.filter_camera_group);
        group6.filters.add(WaterWave);
        filterList.add(WaterWave);


        // Eighth group in `groups`.
        FilterGroup group5 = new FilterGroup();
        group5.title =res.getString(R.string.filter_group_camera);
        group5.filters = new Vector<BaseFilter>();
        groups.add(group5);

        BaseFilter Moonlight = theme.createMoonlight();
        Moonlight.index = R.drawable.filter_moonlight;
        Moonlight.displayName =res.getString(R.string.filter_moonlight);
        Moonlight.vertexShader = "0061";
        Moonlight.label =res.getString(R.string.filter_moonlight_desc);
        Moonlight.group =res.getString(R.string.filter_camera_group);
        group5.filters.add(Moonlight);
        filterList.add(Moonlight);

        BaseFilter milkyway = theme.createMilkyway();
        milkyway.index = R.drawable.filter_milkyway;
        milkyway.displayName =res.getString(R.string.filter_milkyway);
        milkyway.vertexShader = "0062";
        milkyway.label =res.getString(R.string.filter_milkyway_desc);
        milkyway.group =res.getString(R.string.filter_camera_group);
        group5.filters.add(milkyway);
        filterList.add(milkyway);

        BaseFilter speckle = PresetFilter.createMicDryink();
        speckle.index = R.drawable.filter_speckle;
        speckle.displayName =res.getString(R.string.filter_speckle);
        speckle.vertexShader = "0063";
        speckle.label =res.getString(R.string.filter_speckle_desc);
        speckle.group =res.getString(R.string.filter_camera_group);
        group5.filters.add(speckle);
        filterList.add(speckle);


        // Ninth and last group in `groups`.
        FilterGroup group1 = new FilterGroup();
        group1.title =res.getString(R.string.filter_group_commom);
        group1.filters = new Vector<BaseFilter>();
        groups.add(group1);

        BaseFilter colorInvertFilter = theme.createColorInvert();
        colorInvertFilter.index = R.drawable.filter_colorinvert;
        colorInvertFilter.displayName =res.getString(R.string.filter_colorinvert);
        colorInvertFilter.vertexShader = "0022";
        colorInvertFilter.label =res.getString(R.string.filter_colorinvert_desc);
        colorInvertFilter.group =res.getString(R.string.filter_compound_group);
        group1.filters.add(colorInvertFilter);
        filterList.add(colorInvertFilter);

        BaseFilter exposureFilter = EffectFilters.createExposure();
        exposureFilter.index = R.drawable.filter_exposure;
        exposureFilter.displayName =res.getString(R.string.filter_exposure);
        exposureFilter.vertexShader = "0024";
        exposureFilter.label =res.getString(R.string.filter_exposure_desc);
        exposureFilter.group =res.getString(R.string.filter_compound_group);
        group1.filters.add(exposureFilter);
        filterList.add(exposureFilter);


        BaseFilter luminanceFilter = theme.createLuminance();
        luminanceFilter.index = R.drawable.filter_luminance;
        luminanceFilter.displayName =res.getString(R.string.filter_luminance);
        luminanceFilter.vertexShader = "0025";
        luminanceFilter.label =res.getString(R.string.filter_luminance_desc);
        luminanceFilter.group =res.getString(R.string.filter_compound_group);
        group1.filters.add(luminanceFilter);
        filterList.add(luminanceFilter);


        BaseFilter wavesFilter = theme.createWaves();
        wavesFilter.index = R.drawable.filter_waves;
        wavesFilter.displayName =res.getString(R.string.filter_waves);
        wavesFilter.vertexShader = "0026";
        wavesFilter.label =res.getString(R.string.filter_waves_desc);
        wavesFilter.group =res.getString(R.string.filter_compound_group);
        group1.filters.add(wavesFilter);
        filterList.add(wavesFilter);


        BaseFilter emboss = theme.createEmboss();
        group1.filters.add(emboss);
        emboss.index = R.drawable.filter_emboss;
        emboss.displayName =res.getString(R.string.filter_emboss);
        emboss.vertexShader = "0027";
        emboss.label =res.getString(R.string.filter_emboss_desc);
        emboss.group =res.getString(R.string.filter_compound_group);
        filterList.add(emboss);


        // registered in the full list only, not in any group
        BaseFilter gpu_dilation = theme.createGpuDilation();
        // `index` and `vertexShader` are not assigned here, so they keep whatever
        // `createGpuDilation` or the base class left. Being in `filterList`, this filter is still
        // reachable through `findFilter`, is enabled by first-run `saveAll`, and can appear in
        // `sortedFilters`.
        gpu_dilation.displayName =res.getString(R.string.filter_gpu_dilation);
        gpu_dilation.label = "";
        gpu_dilation.group =res.getString(R.string.filter_compound_group);
        filterList.add(gpu_dilation);
    }


    /**
     * The persistent store of enabled filter records and their order. Its `created` flag tells
     * `init` that the store is new and must be seeded.
     */
    static FilterPreferenceStore settings;
    /**
     * The private preferences file "filter". It holds "LAST_FILTER" and the usage counts keyed by
     * display name.
     */
    static SharedPreferences prefs;

    /**
     * Skips all work only when both the list and the groups exist and the current locale language
     * equals `languageCode`. Otherwise it rebuilds everything: new filter objects, a new settings
     * store and new prefs, so filters held elsewhere from an earlier build are no longer in the
     * catalogue. Example: after the device switches from "en" to "zh" the codes differ, and every
     * filter is rebuilt with the new strings. The call order matters, because each step uses what
     * the previous ones set up.
     */
    public static void init(Context context) {
        if (filterList != null) {
            if (groups != null) {
                // `Locale.getLanguage()` ignores the country, so a change from en-US to en-GB
                // gives "en" both times and does not trigger a rebuild.
                String lang = context.getResources().getConfiguration().locale.getLanguage();
                if ( lang != null && lang.equals(languageCode)) {
                    return;
                }
            }
        }

        originalFilter = new LensFilter();
        originalFilter.index = R.drawable.filter_original;
        originalFilter.vertexShader = "0001";
        // Recorded before building so that the next `init` can compare against it.
        languageCode = context.getResources().getConfiguration().locale.getLanguage();
        settings = new FilterPreferenceStore(context);
        // Mode 0 is `Context.MODE_PRIVATE`, so the file is readable only by this app.
        prefs = context.getSharedPreferences("filter",0);
        setContext(context);
        buildFilterList();

        // Placeholder only; `getSortedFilters` below fills a fresh vector from the store.
        sortedFilters = new Vector<BaseFilter>();

        // Happens only for a newly created store. Every catalogue filter, including the original
        // and the ungrouped one, is saved as enabled in catalogue order. The flag is cleared
        // first, so it happens once per store object.
        if (settings.created) {
            settings.created = false;
            // Copies the catalogue into a separate vector, so the store receives its own list
            // rather than the live `filterList`.
            Vector<BaseFilter> list = new Vector<BaseFilter>();
            for (int i = 0; i<filterList.size(); i++) {
                list.add(filterList.get(i));
            }
            settings.saveAll(list);
        }

        // Forced true because a previous `getSortedFilters` may have cleared it while pointing at
        // the filter objects replaced by this rebuild.
        sortDirty = true;
        getSortedFilters();
        // Runs on every rebuild, not only the first; `releaseNative` is its counterpart.
        initNative();

        // Runs last because `findFilter` needs the new `filterList` and `saveLastFilter` needs
        // `prefs`.
        restoreLastFilter();

    }

    /**
     * Reads "LAST_FILTER", with an empty default, and resolves it through `findFilter`. It then
     * writes the result straight back, so the stored name afterwards always matches a real
     * catalogue entry. Example: a stored name that no longer exists in the catalogue resolves to
     * `originalFilter`, and its name replaces the stale one.
     */
    public static BaseFilter restoreLastFilter() {
        currentFilter = findFilter(prefs.getString("LAST_FILTER", ""));
        saveLastFilter(currentFilter);
        return currentFilter;
    }

    /**
     * Sets `enabled` at once and either inserts the filter into the store or deletes it by
     * internal name. `getSortedFilters` later recomputes `enabled` for every filter from the store
     * anyway. Marking `sortDirty` makes the next read rebuild the ordered list.
     */
    public static void setFilterSelected(BaseFilter filter, boolean selected) {
        filter.enabled = selected;
        filtersChanged = true;
        if (selected) {
            settings.insertFilter(filter);
        } else {
            settings.deleteByName(filter.getName());
        }

        sortDirty = true;
    }

    /**
     * Selects the original filter, clears the store table, and then enables every catalogue filter
     * one by one. Each `setFilterSelected` call sets `sortDirty` and `filtersChanged` again, so
     * the next `getSortedFilters` sees the full set.
     */
    public static void resetFilters() {
        FilterManager.saveLastFilter(originalFilter);
        sortDirty = true;
        settings.resetTable();
        for (int i = 0; i < filterList.size(); i++) {
            FilterManager.setFilterSelected(filterList.get(i), true);
        }
    }


    /**
     * Rebuilds only when dirty and the store exists; before `init` it returns the current
     * `sortedFilters`, which is null at that point. Each catalogue filter is placed at the index
     * of the first store record with the same name, then empty slots are dropped. Example: records
     * [B, A, X] against catalogue [O, A, B] give slots [B, A, null], so the result is [B, A] and O
     * ends disabled. Records with no matching filter simply vanish.
     */
    public static Vector<BaseFilter> getSortedFilters() {
        if (sortDirty && settings != null) {
            sortDirty = false;
            ArrayList<FilterPreferenceStore.FilterRecord> list = settings.getAll();

            // One slot per store record, so a filter's position follows its record's position, not
            // catalogue order.
            BaseFilter[] sd = new BaseFilter[list.size()];
            for (int i = 0; i < filterList.size(); i++) {
                BaseFilter filter = (BaseFilter) filterList.get(i);
                // Cleared first so that a filter without a matching record ends up disabled.
                filter.enabled = false;
                for (int j = 0; j < list.size(); j++) {
                    FilterPreferenceStore.FilterRecord r = list.get(j);
                    if (r.name.equals(filter.getName())) {
                        // If two catalogue filters share a name, the later one overwrites this
                        // slot and only it appears in the result.
                        sd[j] = filter;
                        filter.enabled = true;
                        break;
                    }
                }

            }

            // Sized to the slot count, an upper bound on the number of non-null entries.
            sortedFilters = new Vector<BaseFilter>(sd.length);
            for (int i = 0; i < sd.length; i++) {
                if (sd[i] != null) sortedFilters.add(sd[i]);
            }
        }
        return sortedFilters;
    }


    /**
     * Stores the given list as the complete selection and order. The next `getSortedFilters`
     * reflects it, and any filter not in the list ends disabled.
     */
    public static void saveFilters(Vector<BaseFilter> vlist) {
        filtersChanged = true;
        sortDirty = true;
        settings.saveAll(vlist);
    }

    /**
     * Persists the internal name as "LAST_FILTER" and makes the filter current. `filter` must not
     * be null, since `getName()` is called on it, and `prefs` must already exist.
     */
    public static void saveLastFilter(BaseFilter filter) {
        SharedPreferences.Editor ep = prefs.edit();
        ep.putString("LAST_FILTER", filter.getName());
        ep.commit();
        currentFilter = filter;
    }


    /**
     * Held in a static field until replaced. `loadBitmap`, `loadBitmapWithConfig` and
     * `buildFilterList` read resources through it.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    public static Context getContext() {
        return appContext;
    }


    /**
     * Called by `init` on every rebuild.
     */
    private static void initNative() {
        FilterAlgorithm.nativeInitialize();
    }

    /**
     * Counterpart to `initNative`; nothing in this class calls it. A later rebuilding `init`
     * initializes the native side again.
     */
    public static void releaseNative() {
        FilterAlgorithm.nativeUnInitialize();
    }


    /**
     * Returns the live vector, not a copy, so changes made through it affect `findFilter` and
     * sorting. It is null before the first `init`.
     */
    public static Vector<BaseFilter> getFilterList() {

        return filterList;
    }


    /**
     * Returns the live vector of groups, which is null before the first `init`.
     */
    public static Vector<FilterGroup> getGroups() {
        return groups;
    }

}
