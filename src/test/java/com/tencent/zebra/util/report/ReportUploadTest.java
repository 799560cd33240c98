/*
 * Checks that MMReportManager and JPReportManager upload to a loopback ReportServer, whose URL
 * replaces AddressUtil's two report addresses in setUp; tearDown stops the server. Uploads finish
 * in the background, so the tests wait with await. managerWith23Reports fills a manager with 23
 * POI-get reports, each with a result code equal to its index. The tests read server.reports in
 * arrival order, each a map of the fields received together with the request path.
 */
package com.tencent.zebra.util.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.report.jpreport.JPReportManager;
import com.tencent.zebra.util.report.mmreport.MMDataModel;
import com.tencent.zebra.util.report.mmreport.MMReportManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import loopback.ReportServer;

/** Net-quality and timing reports reach the loopback collector. */
@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        GlobalConfig.setContext(RuntimeEnvironment.getApplication());
        server = new ReportServer();
        AddressUtil.MM_REPORT_URL = server.url() + "/mmreport";
        AddressUtil.JP_REPORT_UP_URL = server.url() + "/jpreport/up";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * await polls the condition every 10 ms and fails with "timed out" after 10 seconds; it is
     * static and package-visible.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** A manager holding 23 net-quality reports, of result codes 0 to 22. */
    private static MMReportManager managerWith23Reports() {
        MMReportManager manager = new MMReportManager();
        for (int i = 0; i < 23; i++) {
            MMDataModel model = manager.createModel(MMReportManager.TYPE_POI_GET, 1);
            // Report i gets result code i, so the last one ends with 22.
            manager.endCollecting(model, i);
        }
        return manager;
    }

    @Test
    public void batchReachesTheCollectorAndLeavesTheQueue() throws Exception {
        final MMReportManager manager = managerWith23Reports();

        manager.upload();
        // The first upload leaves 3 of the 23 queued, so a single upload sends 20 reports; the
        // second call sends the rest.
        await(() -> manager.getModels().size() == 3);
        manager.upload();
        await(() -> manager.getModels().isEmpty());

        // Twenty-three arrivals, in order, show that no report was dropped or sent twice across
        // the two batches.
        assertEquals(23, server.reports.size());
        for (int i = 0; i < 23; i++) {
            assertEquals(String.valueOf(i), server.reports.get(i).get("resultcode"));
            assertEquals("net.poiget", server.reports.get(i).get("commandid"));
            assertEquals("/mmreport", server.reports.get(i).get("path"));
        }
    }

    @Test
    public void uploadCalledAgainBeforeTheAnswerSendsEachReportOnce() throws Exception {
        // onPause may call upload again before the batch it sent is answered
        final MMReportManager manager = managerWith23Reports();

        manager.upload();
        manager.upload();
        // The second call comes before the first batch is answered. The wait accepts 3 or fewer
        // queued reports because that call may already have taken the remainder.
        await(() -> manager.getModels().size() <= 3);
        manager.upload();
        await(() -> manager.getModels().isEmpty());

        assertEquals(23, server.reports.size());
        // Exactly 23 arrivals, with report 22 last, show that the overlapping calls sent nothing
        // twice.
        assertEquals("22", server.reports.get(22).get("resultcode"));
    }

    @Test
    public void timingReportGoesToTheUpCollector() throws Exception {
        JPReportManager manager = new JPReportManager();
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://share.example/p");
        bundle.putInt("size", 2048);
        bundle.putInt("errcode", 7);

        // startCollecting runs before finishCollecting. The bundle's values arrive as strings, so
        // size 2048 reads back as "2048".
        manager.startCollecting();
        manager.finishCollecting(JPReportManager.ACTION_UP, bundle);
        await(() -> server.reports.size() == 1);

        assertEquals("/jpreport/up", server.reports.get(0).get("path"));
        assertEquals("http://share.example/p", server.reports.get(0).get("url"));
        assertEquals("2048", server.reports.get(0).get("size"));
        assertEquals("7", server.reports.get(0).get("errcode"));
    }
}
