/*
 * Builds the built-in watermark catalogue once per process and serves copies of it. The
 * singleton's constructor runs initData, which walks the six category ids. For each one it creates
 * a WatermarkTypeItem, then a WatermarkItem for each name in the matching row of MARK_NAMES. Each
 * mark goes into two maps at once: a flat map keyed by mark name and a per-category map keyed by
 * category id. Every entry is marked as local data, with LOCAL as its URL and icon source. The
 * getters return shallow clones, so the maps themselves stay unchanged while the items inside them
 * are shared.
 */
package com.tencent.zebra.util.data.preset;

import android.util.Log;

import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.log.FileLogger;

import java.util.HashMap;

public class LocalPreData {
    private static final String LOG_TAG = "LocalPreData";
    
    public static final String FEATURED_ID = "00000000-0000-0000-0000-000000000003";
    public static final String BEAUTY_ID = "beauty";
    public static final String PLACE_ID = "392FF107-A27F-4ab1-800C-489F01279EDD";
    public static final String WEATHER_ID = "A63D19FC-BB7D-47ba-8A1A-0D82681F9D82";
    public static final String FOOD_ID = "4705759B-58C3-41db-9CDB-0346749DB877";
    public static final String LIFESTYLE_ID = "D6718836-778C-4a7d-8864-AA1E9923F210";
    public static final String TIME_NAME = "time";

    public static final int INDEX_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int INDEX_6 = 6;
    public static final int INDEX_7 = 7;
    public static final int INDEX_8 = 8;
    public static final int INDEX_9 = 9;
    public static final int INDEX_10 = 10;
    public static final int INDEX_11 = 11;
    public static final int INDEX_12 = 12;
    public static final int INDEX_13 = 13;

    /**
     * Parallel to CATEGORY_NAMES and to the rows of MARK_NAMES: index i of each refers to the same
     * category, and initData reads MARK_NAMES[i] for every i here, so MARK_NAMES needs at least as
     * many rows.
     */
    public static final String[] CATEGORY_IDS = { FEATURED_ID, BEAUTY_ID,
            PLACE_ID, WEATHER_ID, FOOD_ID, LIFESTYLE_ID };
    /**
     * Display names by the same index as CATEGORY_IDS; for example index 1 pairs beauty with
     * Portrait.
     */
    private static final String[] CATEGORY_NAMES = { "Featured", "Portrait",
            "Place", "Weather", "Food", "Lifestyle" };

    public static final String ON_THE_WAY_NAME = "onTheWay";
    public static final String ONLINE_REQ_DEMO_NAME = "onlineReqDemo";//获取在线资源demo名字
    public static final String DEMO_KEY = "demo";//获取在线资源demo名字
    public static final String MEMORIAL_DAY_NAME = "memorialDay";//纪念日水印名字
    public static final String BABY_MEMORIAL_DAY_NAME = "babymemorialDay";//百日纪念日水印名字
    public static final String MOOD_NOTE_NAME = "moodNote";//文艺青年水印名字
    public static final String AVATAR_INFO_NAME = "avatarInfo";//虚拟玩家水印名字
    public static final String SPEED_DIRECTION_NAME = "speedDirection";//速度方向水印名字
    public static final String JIEQI_NAME = "jieqi";//节气水印名字
    public static final String FACE_DYNAMIC_NAME = "faceDynamic";//表情动感水印名字
    public static final String FACE_HAPPY_NAME = "faceHappy";
    public static final String FACE_LEVEL_NAME = "faceLevel";//表情颜值水印名字
    public static final String FACE_POEM_NAME = "facePoem";//表情诗句水印名字
    public static final String FACE_TWIN_NAME = "faceTwin";//表情同心圆水印名字
    public static final String FACE_TAG_NAME = "faceTag";//表情标签水印名字
    public static final String DECIBEL_ICON_NAME = "decibelIcon";//分贝
    public static final String MOOD_LOVE_NAME = "moodLove";//心滋味
    public static final String SCREEN_MASK_NAME = "screenMask";
    public static final String CHRISTMAS_NAME = "christmas";//圣诞节
    public static final String HAPPY_HOLIDAYS_NAME = "happyHolidays";
    public static final String HAPPY_NEW_YEAR_NAME = "happyNewYear";//新年
    /**
     * Row i lists the marks of category CATEGORY_IDS[i], in order, with six rows holding 7, 5, 8,
     * 6, 7 and 8 names, 41 in all. No name repeats across rows; a repeat would leave the flat map
     * with only the later item.
     */
    public static final String[][] MARK_NAMES = {
	    { "week", "festivalTime", "easyTime", "textMark", DECIBEL_ICON_NAME, MOOD_LOVE_NAME, SCREEN_MASK_NAME },
	    { "faceLevel", "faceHappy", "faceDynamic", "faceTwin", "faceLevelHeart" },
	    { "latitudeAndLongitude", "landmarks", "journey", "avatarPlace",
		    "departure", "iHeartPlace", "arrived", "onTheRoad" },
	    { "circle", "weatherSmall", "weatherBottom", "weatherBig",
		    "ultraviolet", "thermometer" },
	    { "delicious2", "breakfastDinner", "cheer", "foodComment",
		    "deliciousFood", "delicious", "spicyFood" },
	    { "pandaWeekDay", "avatarTalk", "happyValentine", "momoji", "pet",
		    "partyTime", "awesomeMovie", "shoppingDay" } };

    private static final String MOMOJI_NAME = "momoji";
	private static final String PET_NAME = "pet";
	private static final String I_HEART_PLACE_NAME = "iHeartPlace";
	private static final String EASY_TIME_NAME = "easyTime";
	private static final String FESTIVAL_TIME_NAME = "festivalTime";
    private static final String LANDMARKS_NAME = "landmarks";
    private static final String SPICY_FOOD_NAME = "spicyFood";
    private static final String ICON_FILE_NAME = "icon.png";
    private static final String THUMB_FILE_NAME = "thumb.png";
    private static final String DELICIOUS_NAME = "delicious";
    private static final String DELICIOUS2_NAME = "delicious2";
    private static final String ULTRAVIOLET_NAME = "ultraviolet";
    private static final String WEATHER_BOTTOM_NAME = "weatherBottom";
    private static final String CIRCLE_NAME = "circle";
    private static final String JOURNEY_NAME = "journey";
    private static final String THERMOMETER_NAME = "thermometer";
    private static final String FOOD_COMMENT_NAME = "foodComment";
    private static final String WEATHER_BIG_NAME = "weatherBig";
    private static final String WEATHER_SMALL_NAME = "weatherSmall";
    private static final String DELICIOUS_FOOD_NAME = "deliciousFood";
    private static final String TEXT_MARK_NAME = "textMark";
    private static final String ON_THE_ROAD_NAME = "onTheRoad";
    private static final String ARRIVED_NAME = "arrived";
    private static final String AWESOME_MOVIE_NAME = "awesomeMovie";
    private static final String SHOPPING_DAY_NAME = "shoppingDay";
    private static final String PARTY_TIME_NAME = "partyTime";
    private static final String CHEER_NAME = "cheer";
    private static final String BREAKFAST_DINNER_NAME = "breakfastDinner";
    private static final String AVATAR_PLACE_NAME = "avatarPlace";
    private static final String DEPARTURE_NAME = "departure";
    private static final String HAPPY_VALENTINE_NAME = "happyValentine";
    private static final String SAMSUNG_LOGO_NAME = "samsungLogo";
    
    private static final String LOCAL_SOURCE = "LOCAL";

    /**
     * Filled once in the constructor and never changed afterwards by this class; the getters below
     * hand out clones.
     */
    private HashMap<String, WatermarkTypeItem> categoryInfoMap = new HashMap<String, WatermarkTypeItem>();//类别信息map，key为tid
    private HashMap<String, WatermarkItem> markItemMap = new HashMap<String, WatermarkItem>();//水印元信息map，key为Sid
    /**
     * The inner maps are the same objects that initData built per category, so they are shared by
     * every clone the getter returns.
     */
    private HashMap<String, HashMap<String, WatermarkItem>> markItemMapsByCategory = new HashMap<String, HashMap<String, WatermarkItem>>();//水印元信息map，key为Sid，以类别分组

    private static LocalPreData instance = null;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from building it twice.
     */
    public static LocalPreData getInstance() {
        if (null == instance) {
            synchronized (LocalPreData.class) {
                if (null == instance) {
                    instance = new LocalPreData();
                }
            }
        }
        return instance;
    }

    /**
     * All catalogue data is built here, so the first getInstance call pays the full cost that
     * initData logs.
     */
    private LocalPreData() {
        initData();
    }

    private void initData() {
        long beginTime = System.currentTimeMillis();
        // Order matters only for localIndex: a category's position in CATEGORY_IDS becomes its
        // localIndex.
        for (int i1 = 0; i1 < CATEGORY_IDS.length; i1++) {
            createCategoryInfo(i1);

            // This local map shadows the field of the same name, and createMarkItem fills both:
            // this one for the category and the field for the flat map.
            HashMap<String, WatermarkItem> markItemMap = new HashMap<String, WatermarkItem>();//该种类下的marks
            for (int i2 = 0; i2 < MARK_NAMES[i1].length; i2++) {
                createMarkItem(i1, i2, markItemMap);
            }
            // Example: for i1 = 3 the key is WEATHER_ID and the map holds the six weather marks
            // from circle to thermometer.
            this.markItemMapsByCategory.put(CATEGORY_IDS[i1], markItemMap);
        }
        long endTime = System.currentTimeMillis();
        FileLogger.debug(LOG_TAG, "initData time cost = "
                + (endTime - beginTime));
    }

    /**
     * Linear search by equals, so a null or unknown id matches nothing and falls through to 0, the
     * first category, instead of signalling a miss.
     */
    public static int findCategoryIndex(String categoryId) {
        for (int i = 0; i < CATEGORY_IDS.length; i++) {
            if (CATEGORY_IDS[i].equals(categoryId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * No range check: an index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    public static String getCategoryId(int categoryIndex) {
        return CATEGORY_IDS[categoryIndex];
    }

    /**
     * Example: index1 = 1 gives tid beauty, name Portrait, icon path beauty/icon.png and
     * localIndex 1.
     */
    private void createCategoryInfo(int index1) {
        WatermarkTypeItem category = new WatermarkTypeItem();
        category.setIconUrl(LOCAL_SOURCE);
        // Both checks always pass when called from initData, since the index stays below
        // CATEGORY_IDS.length and CATEGORY_NAMES has the same length.
        if (index1 < CATEGORY_NAMES.length) {
            category.setTName(CATEGORY_NAMES[index1]);
        }
        if (index1 < CATEGORY_IDS.length) {
            category.setIconPath(CATEGORY_IDS[index1] + "/" + ICON_FILE_NAME);
            category.setTid(CATEGORY_IDS[index1]);
            category.setLocalIndex(index1);
            this.categoryInfoMap.put(CATEGORY_IDS[index1], category);
        }
    }

    /**
     * Fills one catalogue entry from MARK_NAMES[index1][index2]; the mark name serves as name, sid
     * and resource path. Example: (1, 0) gives sid faceLevel, tid BEAUTY_ID, main file
     * faceLevel.xml and localIndex 1... rather localIndex 0, its position within the category row.
     */
    private void createMarkItem(int index1, int index2,
            HashMap<String, WatermarkItem> markItemMap) {
        Log.d(LOG_TAG, "[generateMarksData] index1 , index2 = " + index1
                + " , " + index2);
        WatermarkItem markItem = new WatermarkItem();
        // Numeric fields without a local value are set to -1, and isLocalData and enable are set
        // to 1.
        markItem.setCreateTime(-1L);
        markItem.setMask(-1);
        markItem.setName(MARK_NAMES[index1][index2]);
        markItem.setNewItem(false);
        markItem.setSid(MARK_NAMES[index1][index2]);
        markItem.setSize(-1);
        markItem.setThumbUrl(LOCAL_SOURCE);
        markItem.setResPath(markItem.getSid());
        markItem.setUrl(LOCAL_SOURCE);
        markItem.setTid(CATEGORY_IDS[index1]);
        markItem.setMainFile(MARK_NAMES[index1][index2] + ".xml");
        markItem.setLocalIndex(index2);
        markItem.setOldVer(1);
        markItem.setAppv(-1);
        markItem.setCurVer(-1);
        markItem.setIsLocalData(1);
        markItem.setEnable(1);
        if (MARK_NAMES[index1][index2].equals(SAMSUNG_LOGO_NAME)) {
        }
        FileLogger.debug(LOG_TAG, "[generateMarksData] markItem = " + markItem);
        // Same object in both maps, so changing an item through one map changes it in the other.
        markItemMap.put(MARK_NAMES[index1][index2], markItem);
        if (this.markItemMap != null) {
            this.markItemMap.put(MARK_NAMES[index1][index2], markItem);
        }
    }

    /**
     * HashMap.clone is a shallow copy: adding or removing keys in the result leaves the singleton
     * alone, but the WatermarkTypeItem objects are shared.
     */
    public HashMap<String, WatermarkTypeItem> getCategoryInfoMap() {
        return ((HashMap<String, WatermarkTypeItem>) this.categoryInfoMap
                .clone());
    }

    /**
     * Returns all 41 marks keyed by sid; the WatermarkItem values are shared with the per-category
     * maps and with every other caller.
     */
    public HashMap<String, WatermarkItem> getMarkItemMap() {
        return ((HashMap<String, WatermarkItem>) this.markItemMap.clone());
    }

    /**
     * Only the outer map is copied; the inner per-category maps and their items are the
     * singleton's own.
     */
    public HashMap<String, HashMap<String, WatermarkItem>> getMarkItemMapsByCategory() {
        return ((HashMap<String, HashMap<String, WatermarkItem>>) this.markItemMapsByCategory
                .clone());
    }

    /**
     * True only for one of the six category ids; null or any mark name gives false.
     */
    public static boolean isCategoryId(String sid) {
        boolean isIt = false;
        for (String id : CATEGORY_IDS) {
            if (id.equals(sid)) {
                isIt = true;
                break;
            }
        }
        return isIt;
    }
}
