/*
 * Robolectric tests, in native graphics mode so bitmap pixels hold real drawing, cover how
 * watermark templates become element trees and how logic values reach them. Values are set through
 * WaterMarkDictionary and applied either by refreshSingleData or by drawWatermark onto a photo
 * bitmap. The tests then read the resulting DOM back from the memory cache or via getDomData. The
 * WatermarkShow singleton is bound to a freshly built activity before each test. tearDown resets
 * the singletons and static fields the tests touch, so no state carries over between tests.
 * Helpers make one watermark current, either a shipped one by sid or a downloaded one whose
 * template is written to the files folder.
 */
package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.data.database.SceneItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.qqface.QQFaceNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkShowTest {
    private ActivityBase activity;
    /**
     * A singleton shared by every test, so setUp binds it again to each new activity through
     * initViews.
     */
    private WatermarkShow show;

    @Before
    public void setUp() {
        // setup() drives the activity through its normal start-up calls, so its views and files
        // folder can be used right away.
        activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        // The cache is initialised with this activity, and the tests later read watermark DOMs
        // back from its watermark cache.
        MemoryCacheManager.getInstance().init(activity);
        show = WatermarkShow.getInstance();
        show.initViews(activity);
    }

    @After
    public void tearDown() {
        // These are process-wide singletons and statics. The drag test sets sIsScrolling to true,
        // and the cached DOMs and dictionary values would otherwise leak into the next test.
        MemoryCacheManager.getInstance().getWatermarkCache().clearAll();
        WaterMarkDictionary.getInstance().destroy();
        WatermarkShow.sIsScrolling = false;
        DataManager.getInstance().sizeArray = null;
    }

    /** Makes the shipped watermark sid the only one and the current one. */
    public static void selectShippedWatermark(String sid) {
        // resetData2 replaces the catalogue with this one item, and updateCurrentWatermarkSid then
        // makes it current; the main file follows the sid.xml naming.
        WatermarkItem item = new WatermarkItem();
        item.setSid(sid);
        item.setMainFile(sid + ".xml");
        List<WatermarkItem> items = new ArrayList<WatermarkItem>();
        items.add(item);
        WatermarkDataManager.getInstance().resetData2(items);
        WatermarkDataManager.getInstance().updateCurrentWatermarkSid(sid);
    }

    /**
     * Makes a downloaded watermark sid, whose main file t.xml holds the template, the only one and
     * the current one.
     */
    private void selectDownloadedWatermark(String sid, String template) throws IOException {
        // mkdirs creates the sid folder under the files folder, which is needed before the
        // template, or a test's own extra file, can be written into it.
        File dir = new File(activity.getFilesDir(), sid);
        dir.mkdirs();
        Files.write(new File(dir, "t.xml").toPath(), template.getBytes(StandardCharsets.UTF_8));
        WatermarkItem item = new WatermarkItem();
        item.setSid(sid);
        // Unlike the shipped helper, the item gets a resPath pointing at the folder that holds
        // t.xml.
        item.setResPath(dir.getAbsolutePath());
        item.setMainFile("t.xml");
        WatermarkDataManager.getInstance().resetData2(new ArrayList<WatermarkItem>(Collections.singletonList(item)));
        WatermarkDataManager.getInstance().updateCurrentWatermarkSid(sid);
    }

    /**
     * Builds a 40x40 face node at y 10; with x 10 and x 100 the two faces span 10..50 and
     * 100..140, so they do not overlap.
     */
    private static QQFaceNode face(int x) {
        QQFaceNode face = new QQFaceNode();
        face.x = x;
        face.y = 10;
        face.w = 40;
        face.h = 40;
        return face;
    }

    @Test
    public void shippedTemplateLoadsIntoItsElementTree() {
        // Loads the shipped template with a null resPath and a scale of 2. The asserts fix its
        // tree shape: a text child first, then a layout row holding three children.
        WaterMarkDomData data = WatermarkTemplateLoader.load(activity, "wm_time_place", null, "wm_time_place.xml", 2f);

        FrameElement root = data.rootElement;
        assertEquals("wm_time_place", root.sid);
        assertEquals("timePlace", data.mWatermarkType);
        assertTrue(data.needSnapPostion());
        assertEquals(2, root.getChildren().size());
        TextElement time = (TextElement) root.getChildren().get(0);
        assertEquals("time", time.keyName);
        // Element properties are SparseArrays read by integer key through KeyConstants.
        assertEquals(20, KeyConstants.getInt(time.properties, 7));
        assertEquals(64, KeyConstants.getInt(time.properties, 305));
        LayoutElement2 line = (LayoutElement2) root.getChildren().get(1);
        assertEquals("left", line.align);
        assertEquals(3, line.getChildren().size());
        ImageElement pin = (ImageElement) line.getChildren().get(0);
        assertEquals("pin.png", KeyConstants.getString(pin.properties, 100));
        // The image's parent is the layout row that holds it, not the root frame.
        assertSame(line, pin.parent);
        assertEquals(4, ((TextElement) line.getChildren().get(1)).textHolder.clickType);

        WaterMarkDomData weather = WatermarkTemplateLoader.load(activity, "wm_weather", null, "wm_weather.xml", 1f);
        // The weather template gives the weatherIcon key different attributes when the weather
        // value is rain.
        SparseArray<Object> rain = weather.rootElement.getLogicAttributes("weather", "rain", "weatherIcon");
        assertEquals("weather_rain.png", KeyConstants.getString(rain, 100));
    }

    /** Clearing the faces passes over a full-screen watermark that is cached but was never shown. */
    @Test
    public void faceClearPassesOverAFullScreenWatermarkNeverShown() {
        // The DOM is put into the cache under a key but never shown, so it has no rootLayout.
        // removeDynamicFullScreen must pass over it without failing and must leave rootLayout
        // null.
        WaterMarkDomData data = WatermarkTemplateLoader.load(activity, "wm_time_place", null, "wm_time_place.xml", 1f);
        MemoryCacheManager.getInstance().getWatermarkCache().putDom("full", data);
        WatermarkDataObserver.getInstance().removeDynamicFullScreen("full");
        assertNull(data.rootLayout);
    }

    @Test
    public void drawnWatermarkShowsTheLogicValues() {
        selectShippedWatermark("wm_weather");
        WaterMarkDictionary.getInstance().updateLogicData("temperature", "23");
        WaterMarkDictionary.getInstance().updateLogicData("weatherText", "Light rain");
        WaterMarkDictionary.getInstance().updateLogicData("weather", "rain");
        // The photo is twice the viewport in each dimension, so drawWatermark scales the watermark
        // up to fit it.
        Bitmap photo = Bitmap.createBitmap(show.mViewportW * 2, show.mViewportH * 2, Bitmap.Config.ARGB_8888);

        show.drawWatermark(new Canvas(photo), null, 0);

        // Drawing loads and caches the current watermark's DOM under its sid, which is how the
        // test reaches the element values.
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
        // The displayed value drops everything from the _$SUF$_ marker on, and the colour is
        // chosen from the UV value.
        WaterMarkDictionary.getInstance().updateLogicData("ultraviolet", "11_$SUF$_strong");

        // refreshSingleData applies the dictionary values to the current watermark's DOM without
        // drawing onto a photo.
        show.refreshSingleData();

        TextElement ultraviolet = (TextElement) MemoryCacheManager.getInstance().getWatermarkCache()
                .getDom("wm_weather").rootElement.getChildren().get(3);
        assertEquals("11", ultraviolet.textValue);
        assertEquals(-3407361, ultraviolet.textColor);
    }

    @Test
    public void customWordsReplaceTheTemplateText() {
        selectShippedWatermark("wm_words");
        // Custom words go through updateCustomLogicData rather than updateLogicData.
        WaterMarkDictionary.getInstance().updateCustomLogicData("customWords", "Hello there");

        show.refreshSingleData();

        WaterMarkDomData data = MemoryCacheManager.getInstance().getWatermarkCache().getDom("wm_words");
        assertEquals("Hello there", ((TextElement) data.rootElement.getChildren().get(0)).textValue);
    }

    @Test
    public void draggingAWatermarkStoresItsOffsets() {
        selectShippedWatermark("wm_time_place");
        show.refreshSingleData();
        // layoutPos holds left, top, width and height, as the layout call below uses it. Laying
        // the view out by hand at that place makes getLeft start at base[0].
        WMRelativeLayout layout = MemoryCacheManager.getInstance().getWatermarkCache().getDom("wm_time_place").rootLayout;
        int[] base = layout.layoutPos;
        layout.layout(base[0], base[1], base[0] + base[2], base[1] + base[3]);
        // The long press has started the drag.
        WatermarkShow.sIsScrolling = true;
        long now = SystemClock.uptimeMillis();

        // Only a MOVE at 30,20 is sent. With the scroll flag already set, the view moves by those
        // amounts and DataManager stores them as the watermark's offsets under its sid.
        layout.processTouchEvent2(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, 20, 0));

        int[] dist = DataManager.getInstance().getWatermarkDist("wm_time_place");
        assertEquals(30, dist[0]);
        assertEquals(20, dist[1]);
        assertEquals(base[0] + 30, layout.getLeft());
        // A nonzero stored width shows the view was laid out with a real size rather than an empty
        // box.
        assertNotEquals(0, base[2]);
    }

    @Test
    public void aSecondFaceAfterAOneFaceUpdateGetsItsImageToo() {
        // Guards the per-face scene choice, sized by the first call, against a later larger face count.
        SceneItem scene = new SceneItem();
        // Registers a scene for this sid whose picture is pin.png, so the face elements added
        // below have an image to use.
        scene.setSid("wm_time_place");
        scene.setSceneId("pin");
        scene.setSceneName("Pin");
        scene.setPicPath("pin.png");
        scene.setBounds(0, 0, 1, 1);
        DataManager.getInstance().addMemWaterMarkScenes(new ArrayList<SceneItem>(Collections.singletonList(scene)));
        FrameElement root = WatermarkTemplateLoader.load(activity, "wm_time_place", null, "wm_time_place.xml", 1f).rootElement;

        // The first call has one face and the second has two. The second call must not fail or
        // skip the extra face, and the child at index 4 must be a dynamic image.
        root.addFaceElements(new QQFaceNode[]{face(10)}, root.sid);
        root.addFaceElements(new QQFaceNode[]{face(10), face(100)}, root.sid);

        List<WaterMarkNode> children = root.getChildren();
        assertEquals(5, children.size());
        assertTrue(children.get(4) instanceof DynamicImageElement);
    }

    @Test
    public void aNinePatchImageNotYetDownloadedLaysOutEmpty() throws IOException {
        // Guards the layout of a .9.png image whose file is not there yet.
        selectDownloadedWatermark("wm_bubble", "<frame title=\"Bubble\" origin=\"0,0\" size=\"100,40\">"
                + "<image keyname=\"bubble\" x=\"0\" y=\"0\" width=\"40\" height=\"40\" filename=\"bubble.9.png\"/></frame>");

        show.refreshSingleData();

        ImageElement bubble = (ImageElement) show.getDomData("wm_bubble").rootElement.getChildren().get(0);
        // A width of zero in the view's layout params shows the missing image was laid out empty
        // instead of failing.
        assertEquals(0, bubble.firstView.getLayoutParams().width);
    }

    @Test
    public void aPrefixedShrinkingTextEmptiedByItsLogicValueStaysEmpty() throws IOException {
        // Guards against reading back the previous drawn text, prefix included, when the text becomes empty.
        selectDownloadedWatermark("wm_tip", "<frame title=\"Tip\" origin=\"0,0\" size=\"200,40\">"
                + "<text keyname=\"tipText\" x=\"0\" y=\"0\" width=\"200\" height=\"40\" size=\"20\" min_size=\"10\""
                + " headSymbol=\"Hi \" textcolor=\"#FF000000\"/></frame>");
        WaterMarkDictionary.getInstance().updateLogicData("tipText", "abc");
        show.refreshSingleData();

        WaterMarkDictionary.getInstance().updateLogicData("tipText", "");
        show.refreshSingleData();

        TextElement tip = (TextElement) show.getDomData("wm_tip").rootElement.getChildren().get(0);
        // The value must be exactly empty, neither the prefix nor the earlier "Hi abc".
        assertEquals("", tip.textValue);
    }

    @Test
    public void aStampImageOfExactlyTheStampSizeIsDrawn() throws IOException {
        // Guards the stamp text watermark against drawing a stamp image it has recycled.
        File stampFile = new File(new File(activity.getFilesDir(), "wm_stamp"), "stamp.png");
        selectDownloadedWatermark("wm_stamp", "<frame title=\"Stamp\" origin=\"0,0\" size=\"100,100\">"
                + "<text keyname=\"stampText\" type=\"stamptext\" x=\"0\" y=\"0\" width=\"60\" height=\"40\" size=\"12\""
                + " placeholderimage=\"" + stampFile.getAbsolutePath() + "\" textvalue=\"Seal\"/></frame>");
        TextElement stampText = (TextElement) show.getDomData("wm_stamp").rootElement.getChildren().get(0);
        // The bitmap is sized from the element's own properties 9 and 10, so it matches the stamp
        // size exactly, which is the case under test.
        Bitmap image = Bitmap.createBitmap(KeyConstants.getInt(stampText.properties, 9),
                KeyConstants.getInt(stampText.properties, 10), Bitmap.Config.ARGB_8888);
        // A solid colour means any pixel inside the stamp shows whether the image was drawn; the
        // frame and text both sit at 0,0.
        image.eraseColor(0xFFCC2020);
        try (OutputStream out = new FileOutputStream(stampFile)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap photo = Bitmap.createBitmap(show.mViewportW, show.mViewportH, Bitmap.Config.ARGB_8888);

        show.drawWatermark(new Canvas(photo), null, 0);

        assertEquals(0xFFCC2020, photo.getPixel(2, 2));
    }
}
