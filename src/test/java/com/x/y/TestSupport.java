/*
 * Two kinds of helper. One is an HTTP server on a free local port that serves the byte arrays in
 * files by name, can answer from a byte offset and can stall half-way on a latch. The others are
 * static helpers that clear the DownloadManager singleton, wait while running the main looper,
 * collect a view tree's texts and make PNG and byte-pattern bodies. Tests fill files, build
 * url(name) for intents, change etag, ignoreRange or gate while a download runs, and call stop at
 * the end.
 */
package com.x.y;

import com.download.task.DownloadManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Test helpers: a file server on 127.0.0.1 that honours Range and If-Range, and a fresh manager. */
public class TestSupport {
    public final Map<String, byte[]> files = new HashMap<>();
    /**
     * Each request adds "range ifRange", and a missing header shows as "null". The list is
     * synchronized because handlers run on pool threads.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Sent as the ETag of every answer. A Range request is served partly only if its If-Range is
     * absent or equals this value, so changing it makes the next resume start again from byte 0.
     */
    public volatile String etag = "\"v1\"";
    public volatile boolean ignoreRange;
    /** When set, a whole-file answer stops half-way until it opens. */
    public volatile CountDownLatch gate;
    private final HttpServer server;

    public TestSupport() throws IOException {
        // Port 0 lets the system pick a free port, and url reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives every exchange its own thread, so a handler blocked on the gate does
        // not hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        String ifRange = ex.getRequestHeaders().getFirst("If-Range");
        requests.add(range + " " + ifRange);
        // The path without its leading slash is the map key, so "/notes.bin" looks up "notes.bin".
        // An unknown name gets 404 with no body (length -1).
        byte[] body = files.get(ex.getRequestURI().getPath().substring(1));
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        int from = 0;
        int status = 200;
        if (range != null && !ignoreRange && (ifRange == null || ifRange.equals(etag))) {
            // All non-digits are dropped, so "bytes=1500-" gives 1500.
            from = Integer.parseInt(range.replaceAll("\\D", ""));
            status = 206;
            // For from 1500 on a 3000-byte file this gives "bytes 1500-2999/3000".
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        ex.getResponseHeaders().set("ETag", etag);
        // The declared length is only the part sent, for example 1500 for the answer above.
        ex.sendResponseHeaders(status, body.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            // Only whole-file answers starting at byte 0 are gated. For big.bin 100 000 bytes are
            // written and flushed, then the thread waits; a ranged resume writes straight to the
            // end.
            int half = gate != null && from == 0 ? body.length / 2 : body.length;
            out.write(body, from, half - from);
            out.flush();
            if (half < body.length) {
                // Blocks this handler thread until a test counts the latch down.
                gate.await();
                out.write(body, half, body.length - half);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    /** DownloadManager is a process-wide singleton: each test starts on its own database. */
    public static void resetManager() throws Exception {
        // Clears the private static instance field by reflection, so the singleton from an earlier
        // test is no longer held.
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 30 s of wall time; past it the wait fails the test instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The short real sleep lets download threads make progress, and the looper idle runs
            // whatever they posted to the main thread, which the condition may depend on.
            Thread.sleep(5);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** The texts of a row as it shows them: title, size, time, url, action label. */
    public static List<String> texts(android.view.View view) {
        List<String> texts = new ArrayList<>();
        // Walks the tree depth first in child order, so the texts come out in the order they sit
        // in the layout; views that are neither TextView nor ViewGroup add nothing.
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }

    /** A small one-colour PNG file. */
    public static byte[] png(int color) {
        // A 64 by 48 bitmap filled with the one colour, so any pixel shows that colour.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // i*31 alone would repeat every 256 bytes; the i/251 term shifts the pattern every 251
        // bytes, so stretches at different offsets seldom match.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + i / 251);
        return b;
    }
}
