/*
 * Runs photo uploads end to end against a loopback upload server and a stat server that are
 * started fresh for each test. Each test builds a PicUploadTask and queues it on the UploadManager
 * singleton, which the set-up method points at the loopback host and port. Each test then blocks
 * on a listener until the task ends, and afterwards inspects what the server stored and the
 * request heads it recorded. Other tests drive SocketUploader directly to check reply framing,
 * switch the reporter to see failures posted as JSON, and click the demo activity's upload button.
 */
package com.tencent.component.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import FileUpload.SvcRequestHead;
import FileUpload.UploadPicInfoRsp;

import android.app.Activity;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.tencent.component.upload.demo.UploadTestDemoActivity;
import com.tencent.component.upload.image.PicUploadTask;
import com.tencent.component.upload.report.BatchReporter;
import com.tencent.component.upload.report.NullReporter;
import com.tencent.component.upload.report.UploadStat;
import com.tencent.mojime.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import loopback.UploadServer;
import loopback.UploadStatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Photo uploads through UploadManager's workers to the loopback upload server. */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {

    /**
     * Owns the server's storage folder and the test photos, and removes both after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UploadServer server;
    private UploadStatServer statServer;

    /** Records what a task reports. */
    private static class Outcome implements UploadTask.UploadListener {
        /**
         * Released once by either onError or onSuccess, so upload() can wait on a single latch
         * whichever way the task ends.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the listener is called on upload worker threads while the test thread
         * reads the fields after the latch opens.
         */
        volatile Object result;
        volatile UploadException error;
        volatile long lastTotal;
        volatile long lastCured;

        @Override
        public void onProgress(UploadTask task, long totalLength, long curedLength) {
            // Only the last report is kept; a finished upload is expected to end with the total
            // and the sent length equal.
            lastTotal = totalLength;
            lastCured = curedLength;
        }

        @Override
        public void onError(UploadTask task, UploadException e) {
            error = e;
            done.countDown();
        }

        @Override
        public <T> void onSuccess(UploadTask task, T retData) {
            result = retData;
            done.countDown();
        }
    }

    @Before
    public void startServers() throws Exception {
        server = new UploadServer(folder.newFolder());
        statServer = new UploadStatServer();
        // Result reports are sent to the stat server under the path "/photo?". Parameters are
        // appended to the query part of this URL.
        UploadStat.setBaseUrl(statServer.url() + "/photo?");
        UploadManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // The main and backup ports both point at the one loopback server, so a retry reaches the
        // same server.
        UploadManager.getInstance().setHost("127.0.0.1");
        UploadManager.getInstance().setPorts(server.port(), server.port());
        // By default results go to a NullReporter. The JSON test swaps in a BatchReporter, and the
        // demo tests swap in their own listeners.
        UploadManager.getInstance().setListener(new NullReporter());
    }

    @After
    public void stopServers() throws Exception {
        server.stop();
        statServer.stop();
    }

    /**
     * Fills 640x480 pixels with seeded random colours so the JPEG compresses badly but comes out
     * the same on every run. The resumed-upload test relies on the file being over 100000 bytes.
     */
    private static File writePhoto(File file) throws Exception {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(15);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        // Creates the parent folder as well, because the demo tests write the photo into external
        // storage, which may not exist yet.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Upload type 1 sends the photo as it is. */
    private Outcome upload(File photo) throws Exception {
        PicUploadTask task = new PicUploadTask();
        task.setUin(15L);
        task.setUploadType(1);
        task.setFile(photo);
        Outcome outcome = new Outcome();
        task.setListener(outcome);
        UploadManager.getInstance().addPicTask(task);
        UploadManager.getInstance().addTask(task);
        // Waits at most 30 seconds. A timeout fails the test here rather than leaving it blocked
        // on the latch.
        assertTrue("the upload ended", outcome.done.await(30, TimeUnit.SECONDS));
        return outcome;
    }

    /**
     * Collects the offsets from request heads whose iCmdID is 1, in the order the server recorded
     * them. The list's lock is held while iterating.
     */
    private List<Long> dataOffsets() {
        List<Long> offsets = new ArrayList<Long>();
        synchronized (server.heads) {
            for (SvcRequestHead head : server.heads) {
                if (head.iCmdID == 1) {
                    offsets.add(head.iOffset);
                }
            }
        }
        return offsets;
    }

    @Test
    public void photoUploadsInFull() throws Exception {
        File photo = writePhoto(folder.newFile("photo.jpg"));

        Outcome outcome = upload(photo);

        assertTrue(outcome.result instanceof UploadPicInfoRsp);
        assertEquals(1, server.stored.size());
        // The stored copy must match the photo byte for byte, which shows that upload type 1 sends
        // the file unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(server.stored.get(0).toPath()));
        assertEquals(outcome.lastTotal, outcome.lastCured);
    }

    @Test
    public void interruptedUploadResumesFromTheServersOffset() throws Exception {
        File photo = writePhoto(folder.newFile("photo.jpg"));
        assertTrue(photo.length() > 100000);
        // The server drops the connection after 100000 bytes. The task must then ask where to
        // continue, so heads with offsets 0 and then 100000 are expected, and the joined file must
        // still equal the photo.
        server.cutAfter(100000);

        Outcome outcome = upload(photo);

        assertTrue(outcome.result instanceof UploadPicInfoRsp);
        List<Long> offsets = dataOffsets();
        assertEquals(2, offsets.size());
        assertEquals(0L, (long) offsets.get(0));
        assertEquals(100000L, (long) offsets.get(1));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(server.stored.get(0).toPath()));
    }

    @Test
    public void replyWhoseLengthPrefixArrivesInTwoReadsIsDelivered() throws Exception {
        // the 4-byte length prefix of a reply may come over more than one read
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Plays a server that sends the length prefix 0,0,0,8 as two writes, 200 ms apart. It
            // then blocks on a read so the connection stays open until the client closes it.
            new Thread(() -> {
                try (Socket socket = listener.accept()) {
                    OutputStream out = socket.getOutputStream();
                    out.write(new byte[] {0, 0});
                    out.flush();
                    Thread.sleep(200);
                    out.write(new byte[] {0, 8, 1, 2, 3, 4});
                    out.flush();
                    socket.getInputStream().read();
                } catch (Exception ignored) {
                }
            }).start();
            final List<byte[]> replies = new ArrayList<byte[]>();
            // onData calls stop() after the first reply, so run() returns on the test thread
            // instead of looping.
            SocketUploader uploader = new SocketUploader() {
                @Override
                protected void onData(byte[] data) {
                    replies.add(data);
                    stop();
                }
            };
            uploader.setHost("127.0.0.1");
            uploader.setPort(listener.getLocalPort());
            uploader.setMode(0);
            // The select timeout of 1000 ms is longer than the 200 ms gap, so the client is still
            // waiting when the second half of the prefix arrives.
            uploader.setSelectTimeout(1000);
            // An empty send queue, so the client only reads.
            uploader.prepareQueue(new ArrayList<Object>(), 0, 0);

            uploader.run();

            assertEquals(1, replies.size());
            // The prefix 0,0,0,8 is read big-endian as 8, a length that includes the prefix
            // itself. That leaves the four payload bytes 1..4, and onData receives all 8 bytes
            // with the length laid out as 8,0,0,0.
            assertArrayEquals(new byte[] {8, 0, 0, 0, 1, 2, 3, 4}, replies.get(0));
        }
    }

    @Test
    public void failedUploadIsReportedAsJson() throws Exception {
        UploadManager.getInstance().setListener(new BatchReporter());
        // The seeded photo is over 100000 bytes, far above this 1000-byte limit, so the server
        // refuses it with return code 1.
        server.maxFileLength = 1000;
        // BatchReporter keeps no result of zero elapse; over loopback a refusal can come back within the millisecond
        server.latency = 5;

        Outcome outcome = upload(writePhoto(folder.newFile("photo.jpg")));

        assertEquals(1, outcome.error.getRetCode());
        // The batch is posted from another thread after the task has already reported its error,
        // so the test polls for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (statServer.batches.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, statServer.batches.size());
        JsonObject batch = statServer.batches.get(0);
        assertEquals("upload", batch.get("op").getAsString());
        assertEquals(1, batch.get("count").getAsInt());
        String message = batch.getAsJsonArray("data").get(0).getAsJsonObject().get("msg").getAsString();
        assertTrue(message, message.contains("file too large"));
    }

    @Test
    public void demoButtonStartsAnUpload() throws Exception {
        Activity activity = Robolectric.buildActivity(UploadTestDemoActivity.class).setup().get();
        // Host and ports are set again after the activity is built, so these values are the ones
        // in force when the button is clicked.
        UploadManager.getInstance().setHost("127.0.0.1");
        UploadManager.getInstance().setPorts(server.port(), server.port());
        final CountDownLatch idle = new CountDownLatch(1);
        UploadManager.getInstance().setListener(new UploadManager.UploadListener() {
            @Override
            public void onResult(UploadStat stat) {
            }

            @Override
            public void onAllCompleted() {
                idle.countDown();
            }
        });
        // The demo's button uploads b.jpg from external storage, so the file has to exist before
        // the click.
        writePhoto(new File(Environment.getExternalStorageDirectory(), "b.jpg"));

        activity.findViewById(R.id.btn_upload).performClick();

        // Both tasks share one prepared file, which the first upload deletes when it ends, so the
        // second may fail after its retries; the workers are idle again only then.
        assertTrue(idle.await(60, TimeUnit.SECONDS));
        assertFalse(server.stored.isEmpty());
        // The uin in the first head is this fixed value, not the 15 that upload() sets. This shows
        // that the demo's own task reached the server.
        assertEquals(2370296476L, server.heads.get(0).iUin);
    }

    @Test
    public void demoUploadsAfterAMissingPhoto() throws Exception {
        Activity activity = Robolectric.buildActivity(UploadTestDemoActivity.class).setup().get();
        UploadManager.getInstance().setHost("127.0.0.1");
        UploadManager.getInstance().setPorts(server.port(), server.port());
        final List<Integer> codes = new ArrayList<Integer>();
        // A semaphore rather than a latch, because onAllCompleted fires once for each click and
        // the test waits twice.
        final Semaphore idle = new Semaphore(0);
        UploadManager.getInstance().setListener(new UploadManager.UploadListener() {
            @Override
            public void onResult(UploadStat stat) {
                // onResult runs on worker threads, so each write to the list takes the list's
                // lock.
                synchronized (codes) {
                    codes.add(stat.getRetCode());
                }
            }

            @Override
            public void onAllCompleted() {
                idle.release();
            }
        });
        File photo = new File(Environment.getExternalStorageDirectory(), "b.jpg");
        // With the photo missing, the first click must report return code 9 and store nothing.
        // After the photo is written, a second click on the same activity must upload it.
        photo.delete();

        activity.findViewById(R.id.btn_upload).performClick();
        assertTrue(idle.tryAcquire(60, TimeUnit.SECONDS));
        assertTrue(codes.contains(9));
        assertTrue(server.stored.isEmpty());

        writePhoto(photo);
        activity.findViewById(R.id.btn_upload).performClick();
        assertTrue(idle.tryAcquire(60, TimeUnit.SECONDS));
        assertFalse(server.stored.isEmpty());
    }
}
