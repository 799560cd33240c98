package com.tencent.zebra.ui.hometown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.tencent.mojime.R;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.util.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HometownActivityTest {
    @After
    public void tearDown() {
        DataManager.getInstance().destroy();
    }

    @Test
    public void aChosenCityIsStoredAsHometownWithItsDistance() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalConfig.setContext(app);
        DataManager.getInstance().init(app, new Handler(Looper.getMainLooper()));
        assertEquals("-", DataManager.getInstance().getHometownDistance(31.2304, 121.4737));

        HometownActivity activity = Robolectric.buildActivity(HometownActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.hometown_list);
        // The first city of the list is Beijing.
        shadowOf(list).performItemClick(0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals("Beijing", DataManager.getInstance().getHometown());
        // Beijing to Shanghai is about 1070 km.
        int distance = Integer.parseInt(DataManager.getInstance().getHometownDistance(31.2304, 121.4737));
        assertTrue(distance > 1000 && distance < 1100);
    }
}
