/*
 * Describes one sticker item stored in its own folder under StickerFileUtil.getInputDir().
 * loadConfig reads that folder's item_conf.txt and fills the object from it: the layerA and layerC
 * arrays become absolute image paths, the file named under "config" is read through ConfigReader
 * into configText, and the optional "wordLevel" block becomes a WordConfig for a text overlay.
 * saveWordConfig writes edited overlay words back into the same item_conf.txt. WordConfig holds
 * overlay coordinates in units based on a width of 200 and converts them to pixels relative to
 * baseScale.
 */
package com.tencent.demotionsticker;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.utils.utils.DensityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.charset.Charset;

public class ItemConfig {
    /*
     * 字符串常量
     */
    public static final String DATA_DIR = "data";
    public static final String SIZE_KEY = "size";
    public static final String LOCK_NAME = "lock";
    public static final String CONFIG_KEY = "config";
    public static final String LAYER_A_KEY = "layera";
    public static final String LAYER_C_KEY = "layerc";
    /* 样式类型 */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_NONE = 0;
    public static final int STYLE_ONE = 1;
    public static final int STYLE_TWO = 2;
    public static final int STYLE_FLAG = 0x00000004;
    /**
     * Name of the item's subdirectory under StickerFileUtil.getInputDir(). It holds item_conf.txt,
     * the config file and the layer images, so it must be set before loadConfig, resolvePaths or
     * saveWordConfig run.
     */
    public String folder;
    public int index;
    public int count;
    private int flag = 0;
    /**
     * Raw JSON array text for layer A. loadConfig stores it so resolvePaths can rebuild
     * layerAPaths later without reading the disk again.
     */
    public String layerAJson;
    public String layerCJson;
    /**
     * Has one slot per JSON array element, in the same order. A non-empty name becomes
     * inputDir/folder/name, and an empty name stays an empty string.
     */
    public String[] layerAPaths;
    public String[] layerCPaths;
    public String name;
    public String thumb;
    public int type;
    public int category;
    public String label;
    public int mediaType;
    public int subcategory;
    public int themeId;
    public int indexInTheme;
    /**
     * The whole text of the config file named by the "config" key, as read by loadConfig.
     */
    public String configText;
    /**
     * Set only after configText has been read. Every early return leaves it false, so a later
     * loadConfig call tries the whole read again.
     */
    boolean configLoaded = false;
    public WordConfig wordConfig;
    public static final String SID_KEY = "sid";
    public static final String NAME_KEY = "name";
    public static final String THUMB_KEY = "thumb";
    public static final String TYPE_KEY = "type";
    public static final String CATEGORY_KEY = "category";
    public static final String SUBCATEGORY_KEY = "subcategory";
    public static final String THEME_KEY = "theme";
    public static final String SEQ_KEY = "seq";
    public static final String LABEL_KEY = "label";
    public static final String MT_KEY = "mt";
    /**
     * 模式
     */
    public int mode;
    public int lock = 0;



    public int getIndex() {
        return index;
    }

    /**
     * Builds a new array only when the JSON is an array; otherwise the incoming paths array is
     * returned unchanged. For example, with folder "x", ["a.png",""] gives [inputDir/x/a.png, ""].
     * An element that is not a primitive makes getAsString throw.
     */
    private String[] parseLayerPaths(String json, String[] paths) {
        JsonElement parsed = new JsonParser().parse(json);
        if (parsed.isJsonArray()) {
            JsonArray array = parsed.getAsJsonArray();
            paths = new String[array.size()];
            for (int i = 0; i < array.size(); i++) {
                // Empty entries are not prefixed, so the array keeps the JSON's length and
                // positions, and an empty slot stays recognisable as empty.
                if(!"".equals(array.get(i).getAsString())){
                    paths[i] = StickerFileUtil.getInputDir() + "/" + folder + "/"
                            + array.get(i).getAsString();                    
                }else{
                    paths[i] = array.get(i).getAsString();
                }
            }
        }
        return paths;
    }

    /**
     * Recomputes both path arrays from the stored JSON strings, using the current folder and input
     * directory. Both JSON fields must already be set.
     */
    public void resolvePaths() {
        // 解析Json
        layerAPaths = parseLayerPaths(layerAJson, layerAPaths);
        layerCPaths = parseLayerPaths(layerCJson, layerCPaths);

    }


    /**
     * Returns at once after a successful load, and returns silently when item_conf.txt is missing.
     * Any exception is printed and swallowed, so fields assigned before the failure keep their new
     * values.
     */
    public void loadConfig() {
        if (configLoaded) {
            return;
        }
        String configFolder = StickerFileUtil.getInputDir() + "/"
                + this.folder;
        File f = new File(configFolder, "item_conf.txt");
        if (!f.exists()) {
            return;
        }
        try {
            String jsonstr = TextUtil.readStream(new FileInputStream(f));
            if (!TextUtils.isEmpty(jsonstr)) {
                JsonElement jsonn = new JsonParser().parse(jsonstr);
                JsonObject jsonrst = jsonn.getAsJsonObject();
                // All three keys must be present; otherwise nothing from the file is applied.
                if (jsonrst.has("layerA") && jsonrst.has("layerC")
                        && jsonrst.has(CONFIG_KEY)) {
                    // 解析layerA
                    if(jsonrst.has("layerA")) {
                        // 原始数据
                        layerAJson = jsonrst.get("layerA").toString();
                        // 解析Json
                        layerAPaths = parseLayerPaths(layerAJson, layerAPaths);
                    }

                    if(jsonrst.has("layerC")) {
                        layerCJson = jsonrst.get("layerC").toString();
                        layerCPaths = parseLayerPaths(layerCJson, layerCPaths);
                    }

                    if (jsonrst.has(CONFIG_KEY)) {
                        // The value is a file name relative to the item folder. If that file is
                        // missing, the method returns before wordLevel is read and configLoaded
                        // stays false.
                        String configName = jsonrst.get(CONFIG_KEY).getAsString();
                        File configFile = new File(configFolder, configName);
                        if (!configFile.exists()) {
                            return;
                        }
                        InputStream is = new FileInputStream(configFile);
                        String charset = Charset.defaultCharset().name();
                        // The config stream is wrapped in ConfigReader with the platform default
                        // charset, and init() is called before its text is read.
                        ConfigReader reader = new ConfigReader(is, charset);
                        reader.init();

                        configText = TextUtil.readStream(reader);
                        configLoaded = true;
                    }

                    if (jsonrst.has("wordLevel")) {
                        JsonElement wordRst = jsonrst.get("wordLevel");
                        JsonObject wordLevel = wordRst.getAsJsonObject();
                        // Both keys are required. Without them wordConfig keeps its previous
                        // value, which is null on a first load.
                        if (!wordLevel.has("isAddWord") || !wordLevel.has("words")) {
                            return;
                        }
                        wordConfig = new WordConfig();
                        if (wordLevel.has("wordsDic")) {
                            JsonElement wordsDicR = wordLevel.get("wordsDic");
                            JsonObject wordsDic = wordsDicR.getAsJsonObject();
                            // The locale key is chosen from the country code: CN uses zh-CN, TW
                            // uses zh-TW, and anything else uses en. If the chosen key is missing,
                            // get returns null and the resulting exception ends up in the outer
                            // catch.
                            if (GalleryAppImpl.country.equals("CN")) {
                                wordConfig.words = wordsDic.get("zh-CN").getAsString();
                            } else if (GalleryAppImpl.country.equals("TW")) {
                                wordConfig.words = wordsDic.get("zh-TW").getAsString();
                            } else {
                                wordConfig.words = wordsDic.get("en").getAsString();
                            }
                        } else if (wordLevel.has("words")) {
                            wordConfig.words = wordLevel.get("words").getAsString();
                        }
                        if (wordLevel.has("isAddWord")) {
                            // Any nonzero integer turns the overlay on, for example 2 gives true
                            // and 0 gives false.
                            wordConfig.enabled = wordLevel.get("isAddWord").getAsInt() == 0 ? false
                                    : true;
                        }

                        if (wordLevel.has("angle")) {
                            wordConfig.angle = wordLevel.get("angle").getAsFloat();
                        }
                        if (wordLevel.has("maxCount")) {
                            wordConfig.maxCount = wordLevel.get("maxCount").getAsInt();
                        }
                        if (wordLevel.has("left")) {
                            wordConfig.left = DensityUtil.toRoundedInt(wordLevel.get("left").getAsFloat());
                             wordConfig.left = 0;
                        }

                        if (wordLevel.has("top")) {
                            wordConfig.top = DensityUtil.toRoundedInt(wordLevel.get("top").getAsFloat());
                            // A negative top is clamped to 0, so the overlay never starts above
                            // the item's origin.
                            if (wordConfig.top < 0) {
                                wordConfig.top = 0;
                            }
                        }
                        if (wordLevel.has("w")) {
                            wordConfig.width = DensityUtil.toRoundedInt(wordLevel.get("w").getAsFloat());
                            wordConfig.width = 200;
                        }
                        if (wordLevel.has("h")) {
                            wordConfig.height = DensityUtil.toRoundedInt(wordLevel.get("h").getAsFloat());
                            wordConfig.height = 40;
                        }
                        if (wordLevel.has("wordlist")) { 
                            JsonArray wordlist = wordLevel.get("wordlist").getAsJsonArray();
                            int i = 0;
                            // Only the first entry of wordlist is read, for its color. An empty
                            // list leaves color unchanged.
                            if (i < wordlist.size()) { 
                                JsonObject first = wordlist.get(0).getAsJsonObject();
                                if (first.has("color")) {
                                    wordConfig.color = first.get("color").getAsString();
                                }
                            }

                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false when there are no words, when item_conf.txt is missing or empty, or when it
     * has no wordLevel block. Otherwise it rewrites the whole file from the parsed JSON and
     * returns true, even when neither wordsDic nor words was present to update.
     */
    public boolean saveWordConfig() {
        boolean success = false;

        if (wordConfig == null || wordConfig.words == null) {
            return success;
        }
        String configFolder = StickerFileUtil.getInputDir() + "/"
                + this.folder;
        File file = new File(configFolder, "item_conf.txt");
        if (!file.exists()) {
            return success;
        }
        InputStream is = null;
        FileWriter fw = null;
        try {
            is = new FileInputStream(file);
            String jsonstr = TextUtil.readStream(is);
        
            if (!TextUtils.isEmpty(jsonstr)) {
                JsonElement jsonn = new JsonParser().parse(jsonstr);
                JsonObject jsonrst = jsonn.getAsJsonObject();
                if (jsonrst.has("wordLevel")) {
                    JsonObject wordLevelJo = jsonrst.get("wordLevel")
                        .getAsJsonObject();
                    if (wordLevelJo.has("wordsDic")) {
                        JsonObject wordsDic = wordLevelJo.get("wordsDic")
                                .getAsJsonObject();

                        // addProperty replaces only the entry for the current country's locale, so
                        // the other translations in wordsDic are kept.
                        if (GalleryAppImpl.country.equals("CN")) {
                            wordsDic.addProperty("zh-CN", wordConfig.words);
                        } else if (GalleryAppImpl.country.equals("TW")) {
                            wordsDic.addProperty("zh-TW", wordConfig.words);
                        } else {
                            wordsDic.addProperty("en", wordConfig.words);
                        }
                    } else if (wordLevelJo.has("words")) {
                        wordLevelJo.addProperty("words", wordConfig.words);
                    }

                    // FileWriter truncates the file. This is only reached after the old content
                    // has been fully read and parsed into jsonrst.
                    fw = new FileWriter(file);

                    fw.write(jsonrst.toString());
                    fw.flush();
                    fw.close();
                    success = true;
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally{
            try {
                if (is != null) {
                    is.close();
                }
                if (fw != null) {
                    fw.close();
                }
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Settings for the text overlay drawn on the sticker. left, top, width and height are in base
     * units, where 200 stands for the full baseScale width.
     */
    public static class WordConfig {
        /**
         * The pixel size of 150dp, worked out once when the class is loaded.
         */
        public static int baseScale = DensityUtil
                .dpToPx(150.0f);
        /**
         * scale() turns this into getScaledLineHeight's pixel value.
         */
        public static final int MAX_LINE_COUNT = 26;
        public String words;
        public int maxCount;
        public int left;
        public int top;
        public int width;
        public int height;
        public int getScaledLeft()
        {
            return scale(left);
        }

        public int getScaledTop()
        {
            return scale(top);
        }

        public int getScaledWidth()
        {
            return scale(width);
        }

        public int getScaledHeight()
        {
            return scale(height);
        }

        // 配置坐标以 200 为基准宽度，换算到 baseScale
        public static int scale(int src)
        {
            // Scales linearly and truncates toward zero. For example, with baseScale 300 (150dp at
            // density 2), scale(40) gives 300/200*40 = 60.
            return (int)(baseScale / 200.0 * src);
        }
        public float angle;

        public boolean enabled;

        public String color;

        public int getScaledLineHeight()
        {
            // With baseScale 300, this is 300/200*26 = 39 pixels.
            return scale(MAX_LINE_COUNT);
        }

    }

}
