/*
 * Runs one crash upload against a loopback FeedbackServer. Before each test the shared upload
 * strategy is pointed at the server's /rqd path, and the test sets the server to answer with a
 * strategy naming /rqd2. The upload must deliver the payload bytes and report success to both the
 * data object and the callback. It must also leave the strategy pointing at /rqd2, which shows
 * that the answer was applied. The server is stopped after every test.
 */
package com.tencent.feedback.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.feedback.network.FeedbackUtil;
import com.tencent.feedback.network.ProductInfo;
import com.tencent.feedback.network.strategy.StrategyManager;
import com.tencent.feedback.network.strategy.UploadStrategy;

import common.RequestPackage;

import java.util.HashMap;

import loopback.FeedbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strategy.UploadStrategyPackage;

/** Crash data goes to the report server its upload strategy names; the strategy in the answer is applied. */
@RunWith(RobolectricTestRunner.class)
public class UploadImpTest {

    private FeedbackServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new FeedbackServer();
        // The strategy from StrategyManager is the one UploadImp later reads, so changing its
        // server here routes the upload to the loopback server.
        UploadStrategy strategy = StrategyManager.getInstance(context).getUploadStrategy(context);
        strategy.setUploadServer(server.url() + "/rqd");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void crashDataIsSentAndTheAnsweredStrategyApplied() {
        UploadStrategyPackage next = new UploadStrategyPackage();
        next.uploadServer = server.url() + "/rqd2";
        next.moduleStrategy = new HashMap<Integer, Boolean>();
        next.moduleStrategy.put(1, true);
        // The server sends this package back with its answer; its /rqd2 server is what the
        // strategy must hold afterwards.
        server.uploadStrategy = next;
        // One-element arrays let the anonymous classes below record their results where the test
        // can read them.
        final boolean[] done = new boolean[1];
        final OnUploadFinshed.UploadResult[] result = new OnUploadFinshed.UploadResult[1];
        AbstractUploadDatas crash = new AbstractUploadDatas() {
            @Override
            public UploadDataType getType() {
                return UploadDataType.RQDCrash;
            }

            @Override
            public RequestPackage getRequestPackage(boolean encode) {
                // The request carries the bytes of "crash", which the server must receive
                // unchanged.
                return FeedbackUtil.buildRequest(1, ProductInfo.getInstance(), "crash".getBytes(), -1, -1);
            }

            @Override
            public void onUploadDone(boolean succeeded) {
                done[0] = succeeded;
            }
        };

        // The assertions follow at once, with no wait, so the test relies on upload calling back
        // before it returns.
        UploadImp.getInstance(context).upload(crash, new OnUploadFinshed() {
            @Override
            public void onUploadFinished(AbstractUploadDatas.UploadDataType type, UploadResult uploadResult, String message) {
                result[0] = uploadResult;
            }
        }, null);

        assertEquals(OnUploadFinshed.UploadResult.UploadOk, result[0]);
        assertTrue(done[0]);
        assertEquals(1, server.requests.size());
        assertArrayEquals("crash".getBytes(), server.requests.get(0).sBuffer);
        assertEquals(server.url() + "/rqd2", StrategyManager.getInstance(context).getUploadStrategy(context).getUploadUrl());
        // The gateway IP recorded in ProductInfo must be the loopback address the server answered
        // from.
        assertEquals("127.0.0.1", ProductInfo.getInstance().getGatewayIp());
    }
}
