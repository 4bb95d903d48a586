/*
 * Tests the stats uploader against a local HTTP server whose status, body shape and reply timing
 * each test sets through volatile fields. The server queues every request body and can hold its
 * reply on a latch, which keeps one batch in flight while more stats arrive. A JVM-wide URL stream
 * handler sends https connections to this server's current port, so the uploader's own stats
 * address reaches it. RequestHelper posts are checked directly through their listener; BizHelper
 * batching is checked through the bodies it posts.
 */
package com.taobao.android.libqueen.helper;

import com.sun.net.httpserver.HttpServer;

import com.taobao.android.libqueen.util.ContextManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** BizHelper and RequestHelper against an HTTP server of the test's own on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class StatsPostTest {
    /** The port of the running server; the stats host is pointed at it. */
    private static volatile int sPort;

    private HttpServer server;
    /**
     * The handler runs on the server's threads, so tests read this queue with a timed poll.
     */
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    private volatile int status = 200;
    /** The response is chunked, and the connection drops before its last chunk. */
    private volatile boolean cutBody;
    /**
     * The default count of 0 means replies are not held. A test swaps in a count of 1 to stall
     * replies until it counts down, and the handler waits at most 20 seconds either way.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);

    @Before
    public void startServer() throws IOException {
        // Port 0 asks for a free port on the loopback address; the real port is read back after
        // start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                // The wait comes after the body is read and before the reply, so the sender's
                // request stays open for the whole hold.
                hold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "first line\nsecond line".getBytes(StandardCharsets.UTF_8);
            // A length of 0 selects chunked encoding. With cutBody set, the handler throws after
            // the first chunk, so the terminating chunk is never sent.
            exchange.sendResponseHeaders(status, cutBody ? 0 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.flush();
            if (cutBody) throw new IOException("connection dropped mid-body");
            out.close();
        });
        server.start();
        // This is static because a factory installed by an earlier test instance reads it on every
        // connection.
        sPort = server.getAddress().getPort();
        pointStatsHostHere();
    }

    @After
    public void stopServer() {
        // Releasing the latch first lets any stalled handler finish before the server stops
        // without delay.
        hold.countDown();
        server.stop(0);
    }

    /** The stats URL names a public host: its connections go to this machine's server instead. */
    private static void pointStatsHostHere() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", sPort, url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // one factory a JVM: an earlier test set it, and it reads sPort
        }
    }

    @Test
    public void postHandsBackTheBodyCrlfJoinedOrTheFailingCodeOrZeroForACutBody() throws Exception {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        RequestHelper.IRequestListener listener = new RequestHelper.IRequestListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
                results.add(statusCode + ":" + response);
            }

            @Override
            public void onFail(int statusCode) {
                results.add("fail:" + statusCode);
            }
        };
        // This URL is plain http straight to the server, so the https redirect plays no part here.
        String url = "http://127.0.0.1:" + sPort + "/track";
        RequestHelper.getInstance().post(url, null, "{}", listener);
        // The reply's lines come back joined with CRLF, with a CRLF after every line including the
        // last.
        assertEquals("200:first line\r\nsecond line\r\n", results.poll(20, TimeUnit.SECONDS));
        cutBody = true;
        RequestHelper.getInstance().post(url, null, "{}", listener);
        // A body cut short is reported as a failure with code 0, not as the 200 the server sent.
        assertEquals("fail:0", results.poll(20, TimeUnit.SECONDS));
        cutBody = false;
        status = 503;
        RequestHelper.getInstance().post(url, null, "{}", listener);
        assertEquals("fail:503", results.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void oneWindowIsOnePostAndAFailedBatchReturnsOnlyWithinTheLimit() throws Exception {
        ContextManager.setContext(RuntimeEnvironment.getApplication());
        // Every reply in this test is a 500, so every batch fails.
        status = 500;
        // Holding the reply keeps the first batch in flight while later stats are recorded.
        hold = new CountDownLatch(1);
        // The three stats go out together in one post, counted by entries whose args are first.
        for (int i = 0; i < 3; i++) BizHelper.stat("window_test", "first", false);
        assertEquals(3, count(bodies.poll(20, TimeUnit.SECONDS), "first"));

        // while the first batch is in flight, 998 more arrive: 998 + 3 is past 1000, so the failed
        // batch is dropped
        for (int i = 0; i < 998; i++) BizHelper.stat("window_test", "second", false);
        // Releasing the hold lets the first batch fail. The next post must carry the 998 newer
        // entries and none of the first three.
        hold.countDown();
        String second = bodies.poll(20, TimeUnit.SECONDS);
        assertEquals(998, count(second, "second"));
        assertEquals(0, count(second, "first"));

        // that batch fails too and, alone, fits: it goes out again with the next window
        Thread.sleep(500);
        BizHelper.stat("window_test", "third", false);
        String third = bodies.poll(20, TimeUnit.SECONDS);
        assertEquals(998, count(third, "second"));
        assertEquals(1, count(third, "third"));
        // Each batch carries app tags under __tags__: the id, name and version checked here, plus
        // a non-empty uid.
        JSONObject tags = new JSONObject(third).getJSONObject("__tags__");
        assertEquals("com.ralrelia.qinggepai", tags.getString("appid"));
        assertEquals("轻歌派", tags.getString("appname"));
        assertEquals("1.0.1", tags.getString("appver"));
        assertTrue(tags.getString("uid").length() > 0);
    }

    private static int count(String body, String args) throws Exception {
        // Counts entries in __logs__ whose event is window_test and whose args match. A body
        // without that array makes getJSONArray throw, which fails the test.
        JSONArray logs = new JSONObject(body).getJSONArray("__logs__");
        int count = 0;
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.getJSONObject(i);
            if (log.getString("event").equals("window_test") && log.getString("args").equals(args)) count++;
        }
        return count;
    }
}
