package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.android.camera.ActivityBase;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.util.data.database.WatermarkItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkShowTest {
    private ActivityBase activity;
    private WatermarkShow show;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        MemoryCacheManager.getInstance().init(activity);
        show = WatermarkShow.getInstance();
        show.initViews(activity);
    }

    @After
    public void tearDown() {
        MemoryCacheManager.getInstance().getWatermarkCache().clearAll();
        WaterMarkDictionary.getInstance().destroy();
        WatermarkShow.sIsScrolling = false;
    }

    /** Makes the shipped watermark sid the only one and the current one. */
    public static void selectShippedWatermark(String sid) {
        WatermarkItem item = new WatermarkItem();
        item.setSid(sid);
        item.setMainFile(sid + ".xml");
        List<WatermarkItem> items = new ArrayList<WatermarkItem>();
        items.add(item);
        WatermarkDataManager.getInstance().resetData2(items);
        WatermarkDataManager.getInstance().updateCurrentWatermarkSid(sid);
    }

    @Test
    public void shippedTemplateLoadsIntoItsElementTree() {
        WaterMarkDomData data = WatermarkTemplateLoader.load(activity, "wm_time_place", null, "wm_time_place.xml", 2f);

        FrameElement root = data.rootElement;
        assertEquals("wm_time_place", root.sid);
        assertEquals("timePlace", data.mWatermarkType);
        assertTrue(data.needSnapPostion());
        assertEquals(2, root.getChildren().size());
        TextElement time = (TextElement) root.getChildren().get(0);
        assertEquals("time", time.keyName);
        assertEquals(20, KeyConstants.getInt(time.properties, 7));
        assertEquals(64, KeyConstants.getInt(time.properties, 305));
        LayoutElement2 line = (LayoutElement2) root.getChildren().get(1);
        assertEquals("left", line.align);
        assertEquals(3, line.getChildren().size());
        ImageElement pin = (ImageElement) line.getChildren().get(0);
        assertEquals("pin.png", KeyConstants.getString(pin.properties, 100));
        assertSame(line, pin.parent);
        assertEquals(4, ((TextElement) line.getChildren().get(1)).textHolder.clickType);

        WaterMarkDomData weather = WatermarkTemplateLoader.load(activity, "wm_weather", null, "wm_weather.xml", 1f);
        SparseArray<Object> rain = weather.rootElement.getLogicAttributes("weather", "rain", "weatherIcon");
        assertEquals("weather_rain.png", KeyConstants.getString(rain, 100));
    }

    @Test
    public void drawnWatermarkShowsTheLogicValues() {
        selectShippedWatermark("wm_weather");
        WaterMarkDictionary.getInstance().updateLogicData("temperature", "23");
        WaterMarkDictionary.getInstance().updateLogicData("weatherText", "Light rain");
        WaterMarkDictionary.getInstance().updateLogicData("weather", "rain");
        Bitmap photo = Bitmap.createBitmap(show.mViewportW * 2, show.mViewportH * 2, Bitmap.Config.ARGB_8888);

        show.drawWatermark(new Canvas(photo), null, 0);

        WaterMarkDomData data = MemoryCacheManager.getInstance().getWatermarkCache().getDom("wm_weather");
        List<WaterMarkNode> children = data.rootElement.getChildren();
        assertEquals("23", ((TextElement) children.get(1)).textValue);
        assertEquals("Light rain", ((TextElement) children.get(2)).textValue);
        ImageElement icon = (ImageElement) children.get(0);
        assertNotNull(icon.firstView.getDrawable());
        // The rain icon (blue) is drawn at the icon's place in the photo: origin 180,20 plus 4,4.
        float scale = 2f * show.mViewportW / 320f;
        int pixel = photo.getPixel((int) ((180 + 24) * scale), (int) ((20 + 24) * scale));
        assertEquals(0xFF3070E0, pixel);
    }

    @Test
    public void logicValueLosesItsSuffixAndTheUvIndexPicksTheColour() {
        selectShippedWatermark("wm_weather");
        WaterMarkDictionary.getInstance().updateLogicData("ultraviolet", "11_$SUF$_strong");

        show.refreshSingleData();

        TextElement ultraviolet = (TextElement) MemoryCacheManager.getInstance().getWatermarkCache()
                .getDom("wm_weather").rootElement.getChildren().get(3);
        assertEquals("11", ultraviolet.textValue);
        assertEquals(-3407361, ultraviolet.textColor);
    }

    @Test
    public void customWordsReplaceTheTemplateText() {
        selectShippedWatermark("wm_words");
        WaterMarkDictionary.getInstance().updateCustomLogicData("customWords", "Hello there");

        show.refreshSingleData();

        WaterMarkDomData data = MemoryCacheManager.getInstance().getWatermarkCache().getDom("wm_words");
        assertEquals("Hello there", ((TextElement) data.rootElement.getChildren().get(0)).textValue);
    }

    @Test
    public void draggingAWatermarkStoresItsOffsets() {
        selectShippedWatermark("wm_time_place");
        show.refreshSingleData();
        WMRelativeLayout layout = MemoryCacheManager.getInstance().getWatermarkCache().getDom("wm_time_place").rootLayout;
        int[] base = layout.layoutPos;
        layout.layout(base[0], base[1], base[0] + base[2], base[1] + base[3]);
        // The long press has started the drag.
        WatermarkShow.sIsScrolling = true;
        long now = SystemClock.uptimeMillis();

        layout.processTouchEvent2(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, 20, 0));

        int[] dist = DataManager.getInstance().getWatermarkDist("wm_time_place");
        assertEquals(30, dist[0]);
        assertEquals(20, dist[1]);
        assertEquals(base[0] + 30, layout.getLeft());
        assertNotEquals(0, base[2]);
    }
}
