/*
 * Runs a local HTTP server whose answers depend on the post count. Odd posts get status 200 and
 * even posts get 503; the first reply has no Ralvidor id and the third supplies "mid-9". The test
 * checks that the first-launch send is retried until an id arrives, with the wait growing between
 * retries. It also checks that the failed session-start post stays queued and is sent again.
 */
package com.ralvidor.magic.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvidor.GameRun;
import com.ralvidor.magic.Magic;
import com.ralvidor.magic.MagicGame;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlushBackoffTest {

    /**
     * The server handler runs on its own thread while the test thread reads, so both lists are
     * copy-on-write.
     */
    private final List<Long> posts = new CopyOnWriteArrayList<Long>();
    private final List<String> bodies = new CopyOnWriteArrayList<String>();

    /**
     * First answers without an id, then fails with 503, then answers with an id; then fails the
     * launch's session start with 503, which stays queued and is sent again.
     */
    @Test
    public void firstLaunchNeedsAnIdAndEachFailureDoublesTheWait() throws Exception {
        // Port 0 lets the system pick a free loopback port, which the manifest URL then reads
        // back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                posts.add(System.currentTimeMillis());
                String[] answers = {"{}", "busy", "{\"ralvidor_id\":\"mid-9\"}", "busy", "{}"};
                // Math.min keeps the index within the five answers, so any post after the fifth
                // reuses "{}".
                byte[] answer = answers[Math.min(posts.size(), 5) - 1].getBytes("UTF-8");
                // The status alternates with the post count: posts 1, 3 and 5 get 200, and posts 2
                // and 4 get 503.
                exchange.sendResponseHeaders(posts.size() % 2 == 0 ? 503 : 200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        // expbackoffts sets the backoff base that the timing asserts below rely on.
        MagicGame.start(MagicGame.manifest("http://127.0.0.1:" + server.getAddress().getPort() + "/a", ",\"expbackoffts\":1"));

        // Creating the instance starts the first-launch send.
        AnalyticsAPI.Instance();
        GameRun.idleUntil(5, () -> posts.size() == 2);
        // After two posts there is still no id: the first answer had none and the second was a
        // 503.
        assertNull(Magic.getRalvidorID());
        GameRun.idleUntil(8, () -> "mid-9".equals(Magic.getRalvidorID()));
        GameRun.idleUntil(5, () -> posts.size() == 5);
        server.stop(0);

        // The gaps are lower bounds, at least 800 ms and then at least 2800 ms, showing the wait
        // grew after the second failure.
        assertTrue(posts.get(1) - posts.get(0) >= 800);
        assertTrue(posts.get(2) - posts.get(1) >= 2800);
        // Post 4, the session start, failed with a 503. Post 5 carries the same event again, so it
        // stayed queued.
        assertTrue(bodies.get(3).contains("\"n\":\"sess\""));
        assertTrue(bodies.get(4).contains("\"n\":\"sess\""));
    }
}
