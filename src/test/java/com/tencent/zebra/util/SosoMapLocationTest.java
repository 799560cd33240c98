/*
 * Runs SosoMapLocation end to end against a loopback JceServer. The server is loaded with two
 * cities and two places, AddressUtil.JCE_COMMON_URL is pointed at it, and Host.simulateFix reports
 * a position at the Shenzhen city's coordinates. init takes a location callback and a weather
 * callback; each loaded method stores its item and counts down one shared latch, so the test goes
 * on once both have arrived. The @After method stops the server whether or not the test passed.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.mojime.start.Host;
import com.tencent.zebra.logic.version.callback.ItemCallback;
import com.tencent.zebra.logic.version.callback.LocationCallback;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import LBSClientInterfaceV2.stWeather;
import loopback.JceServer;

/** A location fix becomes places and weather from the JCE location service. */
@RunWith(RobolectricTestRunner.class)
public class SosoMapLocationTest {
    private JceServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void placesAndWeatherForAFixReachTheirCallbacks() throws Exception {
        server = new JceServer();
        stWeather weather = new stWeather();
        weather.strCityName = "Shenzhen";
        weather.iTempCurr = 27;
        server.addCity("China", "Guangdong", "Shenzhen", 22.54, 114.06, weather);
        // Beijing is a second city, far from the fix, with no weather.
        server.addCity("China", "Beijing", "Beijing", 39.90, 116.40, null);
        server.addPlace("p2", "China", "Far Tower", 250001, 22.60, 114.10);
        // p2 is added before p1, yet Near Park is expected second in the list, right after the
        // city.
        server.addPlace("p1", "China", "Near Park", 260001, 22.5401, 114.0601);
        AddressUtil.JCE_COMMON_URL = server.url();

        Application app = RuntimeEnvironment.getApplication();
        Host.simulateFix(22.54, 114.06);

        // The count of 2 stands for one places result and one weather result. The one-element
        // arrays exist because the anonymous callbacks can only capture effectively final locals.
        final CountDownLatch done = new CountDownLatch(2);
        final LocationInfoItem[] places = new LocationInfoItem[1];
        final WeatherInfoItem[] weathers = new WeatherInfoItem[1];
        SosoMapLocation.getInstance().init(app, new LocationCallback() {
            @Override
            public void onResult(int resultType, int errorCode) {
            }

            @Override
            public void onLocationLoaded(LocationInfoItem item) {
                places[0] = item;
                done.countDown();
            }
        }, new ItemCallback() {
            @Override
            public void onResult(int resultType, int errorCode) {
            }

            @Override
            public void onItemLoaded(WeatherInfoItem item) {
                weathers[0] = item;
                done.countDown();
            }
        });

        // await returns false after 20 seconds, and this assertion fails before the item reads
        // below could throw on null.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNotNull(places[0].getLocList());
        // There are three entries: the city first, then the near park of type place, then a last
        // entry of type office.
        assertEquals(3, places[0].getLocList().size());
        assertEquals("Shenzhen", places[0].getLocList().get(0).name);
        assertEquals("Near Park", places[0].getLocList().get(1).name);
        assertEquals("place", places[0].getLocList().get(1).type);
        assertEquals("office", places[0].getLocList().get(2).type);
        assertEquals(22.54, places[0].getLatitude(), 1e-6);
        assertEquals("Shenzhen", weathers[0].getCityName());
        // The temperature comes back as the string form of iTempCurr, so 27 is read as "27".
        assertEquals("27", weathers[0].getRealTimeTemp());
        // This stops the listener that init started on the singleton.
        SosoMapLocation.getInstance().stopLocListener();
    }
}
