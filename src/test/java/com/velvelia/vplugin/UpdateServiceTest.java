/*
 * Checks UpdateService.download against a local MockWebServer, with the test class itself as the
 * callback that records each progress percent and each end result. The download helper makes a
 * fresh one-count latch before each call and waits up to ten seconds, while ends keeps results
 * across calls. Tests cover saved bytes, progress, the first log line, a 500 reply and a refused
 * connection.
 */
package com.velvelia.vplugin;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest implements UpdateService.UpdateCallback {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public MockWebServer server = new MockWebServer();
    private final List<Integer> progress = new ArrayList<>();
    private final List<Boolean> ends = new ArrayList<>();
    /**
     * Replaced before every download; either end callback counts it down once.
     */
    private CountDownLatch done;

    @Override
    public void onSuccess() {
        ends.add(true);
        done.countDown();
    }

    @Override
    public void onFailure() {
        ends.add(false);
        done.countDown();
    }

    @Override
    public void onProgress(int percent) {
        progress.add(percent);
    }

    private File download(String url) throws InterruptedException {
        // This nested folder does not exist yet, so the tests expect download to create it.
        File dir = new File(tmp.getRoot(), "new/dir");
        done = new CountDownLatch(1);
        new UpdateService().download(url, dir.getPath(), "a.bin", this);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return new File(dir, "a.bin");
    }

    @Test
    public void downloadsIntoNewFolder() throws Exception {
        // The body is 5000 bytes, so progress is expected to start below 100.
        String body = "0123456789".repeat(500);
        server.enqueue(new MockResponse().setBody(body));
        File file = download(server.url("/a").toString());
        assertArrayEquals(body.getBytes(), Files.readAllBytes(file.toPath()));
        assertTrue(progress.get(0) < 100);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(Arrays.asList(true), ends);
        assertEquals("保存路径：" + file.getCanonicalPath(), ShadowLog.getLogsForTag("velvelia").get(0).msg);
    }

    @Test
    public void failsOn500AndRefusedConnection() throws Exception {
        String url = server.url("/a").toString();
        server.enqueue(new MockResponse().setResponseCode(500));
        assertFalse(download(url).exists());
        // After shutdown, the same URL is refused, giving a second failure to record.
        server.shutdown();
        assertFalse(download(url).exists());
        assertEquals(Arrays.asList(false, false), ends);
    }
}
