/*
 * Robolectric tests that run real downloads from a local TestSupport server, which serves 100000
 * bytes as a.bin. Each test resets the DownloadManager singleton and starts a fresh server, so
 * rows and tasks never carry over from one test to the next. Tests either start tasks and wait
 * with await until a state or size shows up, or store TaskInfo rows through TaskDao first and let
 * getTasks load them.
 */
package com.download.task;

import static com.x.y.TestSupport.await;
import static com.x.y.TestSupport.bytes;
import static org.junit.Assert.*;

import android.content.Context;

import com.x.y.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final byte[] body = bytes(100_000);
    private TestSupport server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetManager();
        server = new TestSupport();
        server.files.put("a.bin", body);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DownloadTask newTask(String name) {
        return new DownloadTask(context, server.url(name), new File(context.getFilesDir(), name));
    }

    /**
     * Fills only url, file, state and createTime; the file path is built from the state, so rows
     * with different states get different paths.
     */
    private static void store(TaskDao dao, String url, int state, long createTime) {
        TaskInfo r = new TaskInfo();
        r.url = url;
        r.file = "/data/" + state;
        r.state = state;
        r.createTime = createTime;
        dao.insert(r);
    }

    @Test
    public void restoreKeepsAndDropsRowsByTheRules() {
        TaskDao dao = new TaskDao(context);
        long now = System.currentTimeMillis();
        store(dao, "http://h/finished", 4, now);
        store(dao, null, 4, now);
        store(dao, "  ", 5, now);
        // Thirty-one days old: the one stopped row expected to be dropped for its age.
        store(dao, "http://h/old", 5, now - 31L * 24 * 3600 * 1000);
        store(dao, "http://h/running", 1, now);
        store(dao, "http://h/paused", 2, now);
        store(dao, "http://h/waiting", 3, now);
        store(dao, "http://h/stopped", 5, now);

        List<String> kept = new ArrayList<>();
        for (Object o : DownloadManager.getInstance(context).getTasks()) {
            DownloadTask t = (DownloadTask) o;
            // Every kept row comes back as stopped, whatever state it was stored with.
            assertEquals(5, t.getState());
            kept.add(t.getUrl());
        }
        // Kept in insertion order; the finished, null-url, blank-url and old rows are gone.
        assertEquals(List.of("http://h/running", "http://h/paused", "http://h/waiting", "http://h/stopped"), kept);
        // The dropped rows are also deleted from the table, which leaves 4.
        assertEquals(4, dao.loadAll().size());
    }

    @Test
    public void downloadsUrlIntoFileAndTracksItsRow() throws Exception {
        List<Long> sizes = Collections.synchronizedList(new ArrayList<>());
        List<Integer> states = Collections.synchronizedList(new ArrayList<>());
        DownloadTask task = newTask("a.bin");
        task.setDownloadListener(new DownloadListener() {
            public void onProgress(DownloadTask t, long size) { sizes.add(size); }
            public void onProgress(DownloadTask t, int status) { states.add(status); }
        });
        task.start();
        await(() -> states.contains(4));

        assertArrayEquals(body, Files.readAllBytes(task.getFile().toPath()));
        // No 3 appears because start sets the waiting state without changeState; the worker then
        // reports 1 and 4.
        assertEquals(List.of(1, 4), states);
        assertEquals(Long.valueOf(body.length), sizes.get(sizes.size() - 1));
        TaskInfo row = (TaskInfo) new TaskDao(context).loadAll().get(0);
        assertEquals(4, row.state);
        assertEquals(body.length, row.size);
        assertEquals(body.length, row.totalSize);
        // The tag comes from the server's ETag header and is stored with its quotes.
        assertEquals("\"v1\"", row.eTag);
    }

    @Test
    public void pausedHalfWayResumesWithRangeToTheSameBytes() throws Exception {
        server.gate = new CountDownLatch(1);
        DownloadTask task = newTask("a.bin");
        task.start();
        // Waits until at least 50000 of the 100000 bytes are counted before pausing.
        await(() -> task.getSize() >= body.length / 2);
        task.pause();
        assertEquals(2, task.getState());
        server.gate.countDown();
        // Queues the task again, to go on from the saved size.
        task.resume();
        await(() -> task.getState() == 4);

        assertArrayEquals(body, Files.readAllBytes(task.getFile().toPath()));
        String resumed = server.requests.get(1);
        // The second request has to ask for bytes from a saved offset onward and carry the v1 tag
        // for If-Range.
        assertTrue(resumed, resumed.matches("bytes=\\d+- \"v1\""));
    }

    @Test
    public void restoredTaskAnswered200StartsTheFileOver() throws Exception {
        File file = new File(context.getFilesDir(), "a.bin");
        Files.write(file.toPath(), new byte[] {9, 9, 9});
        TaskInfo r = new TaskInfo();
        r.url = server.url("a.bin");
        r.file = file.toString();
        r.state = 2;
        r.size = 3;
        r.eTag = "\"v0\"";
        r.createTime = System.currentTimeMillis();
        new TaskDao(context).insert(r);
        // From here the server answers 200 with the whole body, even to a Range request.
        server.ignoreRange = true;

        DownloadTask task = (DownloadTask) DownloadManager.getInstance(context).getTasks().get(0);
        task.resume();
        await(() -> task.getState() == 4);

        // The request still offers the saved 3 bytes and the stored v0 tag.
        assertEquals("bytes=3- \"v0\"", server.requests.get(0));
        // Exact equality shows the three 9 bytes were cut away, since a 200 resets the start to 0
        // and truncates the file.
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(body.length, task.getSize());
    }

    @Test
    public void httpErrorStopsTheTask() throws Exception {
        List<Integer> states = Collections.synchronizedList(new ArrayList<>());
        DownloadTask task = newTask("missing.bin");
        task.setDownloadListener(new DownloadListener() {
            public void onProgress(DownloadTask t, long size) { }
            public void onProgress(DownloadTask t, int status) { states.add(status); }
        });
        task.start();
        await(() -> states.contains(5));
        // A missing file gives neither 200 nor 206, so the worker's IOException path stores state
        // 5.
        assertEquals(5, ((TaskInfo) new TaskDao(context).loadAll().get(0)).state);
    }

    @Test
    public void removeStopsTheTransferAndDeletesTheRow() throws Exception {
        server.gate = new CountDownLatch(1);
        DownloadManager manager = DownloadManager.getInstance(context);
        DownloadTask task = newTask("a.bin");
        task.start();
        await(() -> task.getSize() > 0);
        manager.remove(task);
        server.gate.countDown();
        // Gives the worker time to carry on after the gate opens.
        Thread.sleep(300);

        assertFalse(manager.contains(task));
        assertTrue(new TaskDao(context).loadAll().isEmpty());
        // Still 1: the worker sets 4 or 5 only while running() holds, and the test expects
        // neither.
        assertEquals(1, task.getState());
        assertTrue(task.getSize() < body.length);
    }

    @Test
    public void findMatchesByUrlAndFile() {
        DownloadTask task = newTask("a.bin");
        task.start();
        DownloadManager manager = DownloadManager.getInstance(context);
        assertSame(task, manager.find(newTask("a.bin")));
        assertTrue(manager.contains(newTask("a.bin")));
        // The same url with another file, and the same file with another url, both miss, since
        // equality needs both to match.
        assertFalse(manager.contains(new DownloadTask(context, server.url("a.bin"), new File("/tmp/other"))));
        assertFalse(manager.contains(new DownloadTask(context, server.url("b.bin"), task.getFile())));
        // Pausing stops the started transfer before its next read.
        task.pause();
    }
}
