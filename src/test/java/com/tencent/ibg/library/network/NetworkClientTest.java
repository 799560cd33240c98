/*
 * Exercises the network layer against loopback servers: a FileServer that serves stored bytes and
 * honours ranges, and an XmlServer that takes feedback and holds push messages. Both are created
 * per test and stopped after it. Requests run on pool threads and report back through the main
 * looper, so each test starts a request and then calls await, which runs the main looper until a
 * recorder shows the outcome. The tests cover a plain request, a 404, resuming a partial download,
 * naming a download from its path, the feedback protocol, push polling and annotated event
 * subscribers.
 */
package com.tencent.ibg.library.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ibg.library.ApplicationHolder;
import com.tencent.ibg.library.event.EventSubscribe;
import com.tencent.ibg.library.event.impl.EventProducer;
import com.tencent.ibg.logic.protocol.xml.ProtocolXmlBase;
import com.tencent.ibg.logic.protocol.xml.feedback.FeedbackEventListener;
import com.tencent.ibg.logic.protocol.xml.feedback.ProtocolXmlFeedback;
import com.tencent.ibg.logic.push.ProtocolXmlPush;
import com.tencent.zebra.util.AddressUtil;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import loopback.FileServer;
import loopback.LoopbackServer;
import loopback.XmlServer;

/** The network client, its resumable download and the XML protocols, against loopback servers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
    /**
     * JUnit deletes this folder after each test, so downloads start from nothing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FileServer files;
    private XmlServer xml;

    @Before
    public void setUp() throws Exception {
        // The network code reaches the application through ApplicationHolder, so it is set before
        // any request.
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        files = new FileServer();
        xml = new XmlServer();
    }

    @After
    public void tearDown() {
        files.stop();
        xml.stop();
    }

    /** Runs the main looper until the condition holds (the requests run on pool threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so one that already holds returns at once; otherwise it
        // fails with "timed out" after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Records observer callbacks by name in the order they come and keeps the state given to
     * success or failure. Progress updates are ignored.
     */
    static class Recorder implements RequestObserver, NetworkProgressListener {
        final List<String> events = new ArrayList<String>();
        RequestState state;

        public void onStart(NetworkRequestBase<?> request, RequestState response) {
            events.add("start");
        }

        public void onSuccess(NetworkRequestBase<?> request, RequestState response) {
            events.add("success");
            state = response;
        }

        public void onFailure(NetworkRequestBase<?> request, RequestState response) {
            events.add("failure");
            state = response;
        }

        public void onFinish(NetworkRequestBase<?> request, RequestState response) {
            events.add("finish");
        }

        public void updateProgress(NetworkRequestBase<?> request, RequestState response, long current, long total) {
        }

        /**
         * The outcome and the finish callback may come separately, so done needs both.
         */
        boolean done() {
            return events.contains("finish") && state != null;
        }
    }

    @Test
    public void requestGetsTheServersAnswer() throws Exception {
        files.put("/a.txt", "hello".getBytes("UTF-8"));
        final Recorder recorder = new Recorder();
        RequestState state = new RequestState();

        // The recorder observes the request, and the state is filled in with the answer.
        new GenericRequest(files.url() + "/a.txt").request(state, recorder);
        await(recorder::done);

        assertEquals("[start, success, finish]", recorder.events.toString());
        assertArrayEquals("hello".getBytes("UTF-8"), state.data);
        assertTrue(state.isSucceeded());
    }

    @Test
    public void errorStatusTakesTheFailurePath() throws Exception {
        final Recorder missing = new Recorder();
        new GenericRequest(files.url() + "/missing").request(new RequestState(), missing);
        await(missing::done);
        assertEquals("[start, failure, finish]", missing.events.toString());
        // A path never put gets a 404 from the file server, and the failure state carries it as an
        // HttpResponseException.
        assertEquals(404, ((HttpResponseException) missing.state.error).getStatusCode());
    }

    @Test
    public void downloadResumesFromThePartialFile() throws Exception {
        // i * 7 truncated to a byte gives varied content (i = 37 gives 259, stored as 3), so a
        // piece written at the wrong offset would not match.
        byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        files.put("/pack.zip", content);
        File dir = folder.getRoot();
        // The first 5000 bytes go in the ".download" file, which the request resumes from.
        try (FileOutputStream partial = new FileOutputStream(new File(dir, "pack.zip.download"))) {
            partial.write(content, 0, 5000);
        }
        final List<Integer> sent = new ArrayList<Integer>();
        DownloadRequest download = new DownloadRequest(files.url() + "/pack.zip", dir.getPath());
        // Each message the download sends is recorded by its what code on the main looper.
        download.mSender = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what);
            }
        };
        Recorder recorder = new Recorder();

        download.request(new RequestState(), recorder);
        await(() -> !sent.isEmpty());

        // Exactly one message, code 101, is sent once the download is done.
        assertEquals("[101]", sent.toString());
        // The range starts at the partial file's length: 5000 bytes were already there, so only
        // the remaining 15000 are fetched.
        assertEquals("bytes=5000-", files.lastRange);
        // The finished file holds the whole content, and the partial file is gone.
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "pack.zip").toPath()));
        assertFalse(new File(dir, "pack.zip.download").exists());
    }

    @Test
    public void downloadWithASlashInItsQueryIsNamedFromItsPath() {
        // the file name ends at the query, whatever the query holds
        DownloadRequest download = new DownloadRequest(files.url() + "/d/pack.zip?from=a/b", folder.getRoot().getPath());
        assertEquals("pack.zip", download.getDownloadFileName());
    }

    /**
     * Joins each result code and info with a space, so "0 success" reads as code 0 with info
     * "success".
     */
    static class FeedbackRecorder implements FeedbackEventListener {
        final List<String> results = new ArrayList<String>();

        public void onResponseFeedbackResult(int result, String info) {
            results.add(result + " " + info);
        }

        public void onStart(ProtocolXmlBase<?> request) {
        }

        public void onFinish(ProtocolXmlBase<?> request) {
        }
    }

    @Test
    public void feedbackReachesTheServerAndAnIncompleteOneFails() throws Exception {
        // The feedback protocol takes its address from this static field, so it is pointed at the
        // loopback server before the request.
        AddressUtil.FEEDBACK_URL = xml.url() + "/fcgi-bin/feedback";
        ProtocolXmlFeedback feedback = new ProtocolXmlFeedback();
        final FeedbackRecorder recorder = new FeedbackRecorder();
        feedback.addEventHandler(recorder);
        // "&" and "<"/">" must survive the request's encoding; the server's record at the end
        // shows them decoded unchanged.
        feedback.setEmail("a&b@example.org");
        feedback.setContent("the flash <stays> on");

        feedback.request();
        await(() -> recorder.results.size() == 1);
        // With the email emptied, the second request fails with -1, and the server records only
        // the first submission.
        feedback.setEmail("");
        feedback.request();
        await(() -> recorder.results.size() == 2);

        // a server that answers with an error code of its own
        LoopbackServer busy = new LoopbackServer() {
            @Override
            protected Reply answer(String method, String path, String query, byte[] body, String range) {
                return new Reply(200, "<root><result>500</result></root>");
            }
        };
        AddressUtil.FEEDBACK_URL = busy.url() + "/fcgi-bin/feedback";
        ProtocolXmlFeedback refused = new ProtocolXmlFeedback();
        refused.addEventHandler(recorder);
        refused.setEmail("a&b@example.org");
        refused.setContent("the flash <stays> on");
        refused.request();
        await(() -> recorder.results.size() == 3);
        busy.stop();

        assertEquals("0 success", recorder.results.get(0));
        assertTrue(recorder.results.get(1).startsWith("-1 "));
        assertTrue(recorder.results.get(2).startsWith("-1 "));
        assertEquals(1, xml.feedback.size());
        assertEquals("a&b@example.org", xml.feedback.get(0).get("mail"));
        assertEquals("the flash <stays> on", xml.feedback.get(0).get("content"));
    }

    @Test
    public void pushPollHandsOnEachHeldMessageOnce() throws Exception {
        // One message held for "mojime", handed out by the first poll.
        xml.addMessage("mojime", "", "{\"type\":\"1\"}");
        AddressUtil.PUSH_URL = xml.url() + "/fcgi-bin/getpush";
        ProtocolXmlPush push = new ProtocolXmlPush();
        final FeedbackRecorder recorder = new FeedbackRecorder();
        push.addEventHandler(recorder);
        push.setAppName("mojime");
        push.setOpenUdid("device-1");
        push.setCoutry("US");
        push.setAccountType("None");

        push.request(ProtocolXmlBase.PUSH_XML);
        await(() -> recorder.results.size() == 1);
        push.request(ProtocolXmlBase.PUSH_XML);
        await(() -> recorder.results.size() == 2);

        // The second poll finds nothing held and reports -1 with "no pushmsg", so the held message
        // is handed out once.
        assertEquals("[0 {\"type\":\"1\"}, -1 no pushmsg]", recorder.results.toString());
    }

    /**
     * Does not implement FeedbackEventListener; only the EventSubscribe annotation ties its method
     * to that event type.
     */
    public static class Subscriber {
        final List<String> results = new ArrayList<String>();

        @EventSubscribe(eventType = FeedbackEventListener.class)
        public void onResponseFeedbackResult(int result, String info) {
            results.add(result + " " + info);
        }
    }

    @Test
    public void annotatedSubscriberReceivesTheEvent() {
        EventProducer<FeedbackEventListener> producer = EventProducer.create(FeedbackEventListener.class);
        Subscriber subscriber = new Subscriber();

        // Passed as a plain Object, so the producer has to find the handler through its
        // EventSubscribe annotation.
        producer.addEventHandler((Object) subscriber);
        // The check follows with no looper run, so the proxy delivers the call before it returns.
        producer.getEventProxy().onResponseFeedbackResult(0, "ok");

        assertEquals("[0 ok]", subscriber.results.toString());
    }
}
