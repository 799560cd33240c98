/*
 * Robolectric tests cover DataManager's start-up catalogue, its sync against a loopback
 * WatermarkDB server, online picture requests, the app update check, the theme selection request
 * and the WatermarkDataObserver fed from it. Messages sent to a main-looper handler are recorded
 * as "what:arg1" strings. Work on other threads posts to that looper, so waits poll while idling
 * it. Tests point AddressUtil's static URLs at loopback servers and stop the servers in finally
 * blocks. tearDown destroys the observer, dictionary and DataManager singletons and releases
 * VersionManager, so each test starts over.
 */
package com.tencent.zebra.logic.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import WMDBClientInterface.stWatermark;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.filter.SelectionState;
import com.tencent.zebra.logic.model.Impression;
import com.tencent.zebra.logic.model.LoadCallback;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.data.preset.LocalPreData;

import loopback.LoopbackServer;
import loopback.UpdateServer;
import loopback.WatermarkDbServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** DataManager's jobs: the catalogue at start, the server sync, the update check, and the observer fed from it. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> messages = new ArrayList<String>();
    /**
     * Each message becomes "what:arg1", so tests can compare against strings such as "10001:0".
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what + ":" + msg.arg1);
        }
    };

    @Before
    public void setUp() {
        GlobalConfig.setContext(app);
        // VersionManager shares the recording handler and is released again in tearDown.
        VersionManager.getInstance().init(app, handler);
    }

    @After
    public void tearDown() {
        WatermarkDataObserver.getInstance().destroy();
        WaterMarkDictionary.getInstance().destroy();
        DataManager.getInstance().destroy();
        VersionManager.getInstance().release();
    }

    /**
     * Calls both init overloads in this order: context and handler first, then the no-argument
     * init. The tests expect this pair to fill the catalogue.
     */
    private DataManager startedDataManager() {
        DataManager dataManager = DataManager.getInstance();
        dataManager.init(app, handler);
        dataManager.init();
        return dataManager;
    }

    /**
     * Polls up to 250 times, 20 ms apart, for about 5 seconds. Each round idles the main looper so
     * messages posted from other threads reach handleMessage; the final assert lists what did
     * arrive.
     */
    private void waitForMessage(String what) throws InterruptedException {
        for (int i = 0; i < 250 && !messages.contains(what); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no message " + what + " in " + messages, messages.contains(what));
    }

    @Test
    public void initFillsTheCatalogueFromPresetsAndDatabaseAndOpensTheLocker() throws Exception {
        // Whichever preset sid the map's iteration yields first; any preset will do.
        String presetSid = LocalPreData.getInstance().getMarkItemMap().keySet().iterator().next();
        DataManager first = startedDataManager();
        assertNotNull(first.getWmItemBySid(presetSid));
        // block(0) returns at once, so true means the locker was already open when init returned.
        assertTrue(first.getInitLocker().block(0));
        assertTrue(first.isInitialized());
        // Runs the message init posted to the main looper before checking for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.contains("10039:0"));
        // The preset asset folders are copied on a worker, which then reloads the catalogue and says so.
        waitForMessage("20001:0");

        // A category and watermark stored by an earlier sync are read back by the next start.
        WatermarkTypeItem type = new WatermarkTypeItem();
        // The type and item are written straight to the database after the first start, so only a
        // later start can know them.
        type.setTid("downloaded-type");
        type.setTName("Downloaded");
        DBHelper.getInstance().insertWmType(type);
        WatermarkItem item = new WatermarkItem();
        item.setSid("downloaded-mark");
        item.setTid("downloaded-type");
        item.setName("Downloaded mark");
        DBHelper.getInstance().insertWmItem(item);
        // Destroying the first instance makes the next start load again, and now it finds the
        // database rows.
        first.destroy();

        DataManager second = startedDataManager();
        assertEquals("Downloaded", second.getWmTypeByTid("downloaded-type").getTName());
        assertEquals("downloaded-type", second.getTidBySid("downloaded-mark"));
        assertNotNull(second.getWmItemBySid(presetSid));
    }

    @Test
    public void syncWithNewerVersionsAddsCategoriesAndWatermarksAndStoresTheVersions() throws Exception {
        // The asserts below tie addWatermark(0, 7, ...) to watermarkVersion 7 and addWatermark(2,
        // 4, ...) to watermarkVersionAdv 4. The int version stays 0, and the second watermark
        // arrives disabled.
        WatermarkDbServer server = new WatermarkDbServer();
        try {
            // The static URL stays pointed at this server for the rest of the process until
            // another test changes it.
            AddressUtil.JCE_COMMON_URL = server.url() + "/jce";
            server.addCategory("server-type", "From server", 3);
            stWatermark online = new stWatermark();
            online.id = "server-mark";
            online.categoryId = "server-type";
            online.name = "Server mark";
            online.version = 2;
            server.addWatermark(0, 7, online);
            stWatermark hidden = new stWatermark();
            hidden.id = "hidden-mark";
            hidden.categoryId = "server-type";
            server.addWatermark(2, 4, hidden);

            DataManager dataManager = startedDataManager();
            dataManager.checkAndUpdate(false);
            waitForMessage("10001:0");

            // No version was stored before this first sync, so the request carries 0.
            assertEquals(0, server.syncRequests.get(0).versions.watermarkVersion);
            assertEquals("From server", dataManager.getWmTypeByTid("server-type").getTName());
            assertEquals("server-type", dataManager.getWmItemBySid("server-mark").getTid());
            assertEquals(0, dataManager.getWmItemBySid("hidden-mark").getEnable());
            assertEquals(7, VersionManager.getInstance().getVersions(false).getWatermarkVersion());
            assertEquals(4, VersionManager.getInstance().getVersions(false).getWatermarkVersionAdv());
            assertEquals(0, VersionManager.getInstance().getVersions(false).getWatermarkVersionInt());

            // The stored versions go with the next request (sent once the first has let go of the busy flag).
            for (int i = 0; server.syncRequests.size() < 2; i++) {
                // Checks are dropped while a sync is still busy, so the loop keeps asking, giving
                // up after 250 rounds of 20 ms.
                assertTrue(i < 250);
                dataManager.checkAndUpdate(false);
                Thread.sleep(20);
            }
            assertEquals(7, server.syncRequests.get(1).versions.watermarkVersion);
            assertEquals(4, server.syncRequests.get(1).versions.watermarkVersionAdv);
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedSyncChangesNothingAndTheNextSyncRuns() throws Exception {
        // The live server is filled first, but the first sync is aimed at a stopped server so that
        // its connection fails.
        WatermarkDbServer server = new WatermarkDbServer();
        try {
            server.addCategory("server-type", "From server", 3);
            stWatermark online = new stWatermark();
            online.id = "server-mark";
            online.categoryId = "server-type";
            server.addWatermark(0, 7, online);
            DataManager dataManager = startedDataManager();
            // The gallery handler is the same recording handler, so messages sent to either one
            // land in messages.
            dataManager.setGalleryHandler(handler);

            WatermarkDbServer stopped = new WatermarkDbServer();
            // Stopped before use, so its URL refuses connections.
            stopped.stop();
            AddressUtil.JCE_COMMON_URL = stopped.url();
            dataManager.checkAndUpdate(false);
            // The failure uses the same what as a success, with a nonzero arg1.
            waitForMessage("10001:10016");
            assertNull(dataManager.getWmItemBySid("server-mark"));
            assertEquals(0, VersionManager.getInstance().getVersions(false).getWatermarkVersion());

            AddressUtil.JCE_COMMON_URL = server.url();
            // The next sync, aimed at the live server, must run and add the watermark; that shows
            // the failure released the busy state.
            dataManager.checkAndUpdate(false);
            waitForMessage("10001:0");
            assertEquals("server-type", dataManager.getWmItemBySid("server-mark").getTid());
        } finally {
            server.stop();
        }
    }

    /** A WatermarkDB server, where JCE_COMMON_URL points, holding a picture URL for online-mark's cover. */
    private static WatermarkDbServer coverServer() throws Exception {
        WatermarkDbServer server = new WatermarkDbServer();
        // Sets the shared static URL as a side effect, so callers need no other setup.
        AddressUtil.JCE_COMMON_URL = server.url();
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("sid", "online-mark");
        keys.put("keyname", "cover");
        // The server answers with this URL only for a request whose keys are sid online-mark and
        // keyname cover.
        server.putPicUrl(keys, "http://127.0.0.1/cover.png");
        return server;
    }

    @Test
    public void onlineItemTakesThePictureUrlTheServerHoldsForItsKeys() throws Exception {
        WatermarkDbServer server = coverServer();
        try {
            startedDataManager();

            OnlineReqManager online = OnlineReqManager.getInstance();
            online.requestOnline("online-mark", "cover", new Object[] {"sid", "keyname"}, 1);
            // Polls the download status until it is ready, for at most about 5 seconds. A timeout
            // shows up only as a wrong value in the assert below.
            for (int i = 0; i < 250 && online.getDownloadStatus("online-mark", "cover") != OnlineReqManager.STATUS_READY; i++) {
                Thread.sleep(20);
            }
            assertEquals("http://127.0.0.1/cover.png", online.getOnlineContent2("online-mark", "cover", 1));
        } finally {
            server.stop();
            // Released in finally so the singleton's request state does not reach other tests.
            OnlineReqManager.getInstance().release();
        }
    }

    @Test
    public void releaseWhileAnOnlineRequestRunsLetsItsThreadFinish() throws Exception {
        // a camera screen's onDestroy releases the manager while its request thread still runs
        WatermarkDbServer server = coverServer();
        final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Replacing the default handler catches exceptions from any thread, including the request
        // thread. The old handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            startedDataManager();
            OnlineReqManager.getInstance().requestOnline("online-mark", "cover", new Object[] {"sid", "keyname"}, 1);
            // Release comes straight after the request, while its thread is still running.
            OnlineReqManager.getInstance().release();
            // the thread ends by asking for a refresh (10023), or dies
            for (int i = 0; i < 250 && !messages.contains("10023:0") && uncaught.isEmpty(); i++) {
                Thread.sleep(20);
                // Idling delivers the refresh message the thread posts to the main looper.
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(new ArrayList<Throwable>(), uncaught);
            assertTrue(messages.toString(), messages.contains("10023:0"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            server.stop();
        }
    }

    private Impression checkUpdate(UpdateServer server) throws Exception {
        // A one-element array and a latch carry the callback's answer, given on another thread,
        // back to the test thread.
        final Impression[] answer = new Impression[1];
        final CountDownLatch done = new CountDownLatch(1);
        DataManager.getInstance().checkAppUpdate(Util.generateUpdateAppParams(app), new LoadCallback() {
            @Override
            public void onLoaded(Impression impression) {
                answer[0] = impression;
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                // On error, the answer stays null and only the latch is released, so the caller
                // fails on the null result.
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return answer[0];
    }

    @Test
    public void updateCheckHandsTheReleaseHeldToTheCallbackAndNoneOtherwise() throws Exception {
        UpdateServer server = new UpdateServer();
        try {
            AddressUtil.UPDATE_URL = server.url() + "/onlineupdate/update.php";
            DataManager.getInstance().init(app, handler);
            Map<String, String> release = new HashMap<String, String>();
            release.put("versioncode", "999");
            release.put("versionname", "9.9");
            release.put("whatisnew", "new");
            release.put("url", server.url() + "/app.apk");
            release.put("force_update_ver", "0");
            release.put("enable_startup_tips", "1");
            release.put("title", "Update");
            release.put("btn1", "Now");
            release.put("btn2", "Later");
            // With a release set, the callback must report impression 0, enabled, with versioncode
            // in features and versionname in looks.
            server.setRelease(release);

            Impression newer = checkUpdate(server);
            assertEquals(0, newer.getImpressionId());
            assertTrue(newer.isEnabled());
            assertEquals("999", newer.getFeatures());
            assertEquals("9.9", newer.getLooks());

            // With no release held, the answer is impression 1 with null features.
            server.setRelease(null);
            Impression none = checkUpdate(server);
            assertEquals(1, none.getImpressionId());
            assertNull(none.getFeatures());
        } finally {
            server.stop();
        }
    }

    @Test
    public void themeSelectionFromTheConfigurationServiceReachesTheCallback() throws Exception {
        UpdateServer server = new UpdateServer();
        try {
            AddressUtil.CONFIGURATION_URL = server.url() + "/fcgi-bin/configuration";
            // The server is set to answer with id 12, tag spring, selected 7 and 9, and excluded
            // 3.
            server.setSelection(12, "spring", Arrays.asList("7", "9"), Arrays.asList("3"));
            DataManager.getInstance().init(app, handler);
            final SelectionState[] answer = new SelectionState[1];
            final CountDownLatch done = new CountDownLatch(1);
            // The fully qualified name is needed because a different LoadCallback, from the model
            // package, is imported above.
            VersionManager.getInstance().requestDemotionData("device-1", new com.tencent.zebra.logic.filter.LoadCallback() {
                @Override
                public void onLoaded(SelectionState state) {
                    answer[0] = state;
                    done.countDown();
                }

                @Override
                public void onError(Exception e) {
                }
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // The server records the device id each configuration request carried.
            assertEquals("device-1", server.configurationRequests.get(0));
            assertEquals(12, answer[0].getId());
            assertEquals("spring", answer[0].getTag());
            assertEquals(new HashSet<String>(Arrays.asList("7", "9")), answer[0].getSelectedSet());
            assertEquals(new HashSet<String>(Arrays.asList("3")), answer[0].getExcludedSet());
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyOrNonXmlThemeSelectionEndsTheAnswerWithoutKillingItsThread() throws Exception {
        UpdateServer server = new UpdateServer();
        LoopbackServer cut = new LoopbackServer() {
            @Override
            protected Reply answer(String method, String path, String query, byte[] body, String range) {
                return new Reply(200, "<html>503 busy");
            }
        };
        final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // as on a device, where an exception no thread catches ends the app
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                uncaught.add(e);
            }
        });
        try {
            DataManager.getInstance().init(app, handler);
            // an answer without the item, one that is not XML (the update service's JSON), one cut off
            for (String path : Arrays.asList("/fcgi-bin/configuration", "/onlineupdate/update.php", "/cut")) {
                // The configuration URL is swapped each round, between the update server's paths
                // and the cut server.
                AddressUtil.CONFIGURATION_URL = (path.equals("/cut") ? cut.url() : server.url()) + path;
                // The log count before the request is taken as a baseline; a complete read adds at
                // least three newdemotion lines.
                int logged = ShadowLog.getLogsForTag("newdemotion").size();
                // The callback is null, so reading the answer must also cope without one.
                VersionManager.getInstance().requestDemotionData("device-1", null);
                // the answer is read to its last log line (the whole answer) or its thread dies
                for (int i = 0; i < 250 && ShadowLog.getLogsForTag("newdemotion").size() < logged + 3 && uncaught.isEmpty(); i++) {
                    Thread.sleep(20);
                }
                assertEquals(new ArrayList<Throwable>(), uncaught);
                assertTrue(path, ShadowLog.getLogsForTag("newdemotion").size() >= logged + 3);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            server.stop();
            cut.stop();
        }
    }

    @Test
    public void observerFillsTimePlaceAndWeatherFromDataManager() throws Exception {
        DataManager dataManager = startedDataManager();
        WeatherInfoItem weather = new WeatherInfoItem();
        weather.setRealTimeTemp("21");
        weather.setLowTemp("15");
        weather.setHighTemp("25");
        weather.setWeatherPhenomena("Sunny");
        weather.setTimestamp(System.currentTimeMillis());
        // Weather is stored in the database, then the manager is destroyed and restarted so the
        // new start reads it.
        DBHelper.getInstance().updateWeatherInfo(weather);
        dataManager.destroy();
        dataManager = startedDataManager();
        LocNameAndType place = new LocNameAndType();
        place.name = "Harbour";
        place.type = "poi";
        place.countryName = "Nowhere";
        dataManager.setLastChosenLocInfo(place);

        WatermarkDataObserver observer = WatermarkDataObserver.getInstance();
        // The observer is initialised with null before the two requests below.
        observer.init(null);
        // a request right after init finds the observer thread ready
        observer.requestInitialize();
        observer.requestWeather();
        WaterMarkDictionary dictionary = WaterMarkDictionary.getInstance();
        // Waits on the high temperature, the last value checked, for at most about 5 seconds. A
        // timeout shows up in the asserts that follow.
        for (int i = 0; i < 250 && !"25".equals(dictionary.getSingleLogicData("temperatureHigh")); i++) {
            Thread.sleep(20);
        }
        assertEquals("Harbour", dictionary.getSingleLogicData("placeOrCity"));
        assertEquals("Nowhere", dictionary.getSingleLogicData("country"));
        assertEquals("21", dictionary.getSingleLogicData("temperature"));
        assertEquals("15", dictionary.getSingleLogicData("temperatureLow"));
        assertEquals("25", dictionary.getSingleLogicData("temperatureHigh"));
        assertEquals("Sunny", dictionary.getSingleLogicData("weather"));
        // The time value must be two digits, a colon, then two digits.
        assertTrue(dictionary.getSingleLogicData("time").matches("\\d\\d:\\d\\d"));
    }
}
