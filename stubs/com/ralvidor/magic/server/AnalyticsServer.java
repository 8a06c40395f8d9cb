/*
 * Stand-in for the Magic analytics server: an HTTP server on 127.0.0.1 (ephemeral port) that keeps
 * each POSTed batch for the caller to read and answers {"ralvidor_id": <new random id>} when the
 * batch's user has no mid, else {}.
 */
package com.ralvidor.magic.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class AnalyticsServer {
    private static final String PATH = "/v2/magic.php";

    private final HttpServer mServer;
    private final List<JSONObject> mBatches = new CopyOnWriteArrayList<JSONObject>();

    private AnalyticsServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                String answer;
                try {
                    JSONObject batch = new JSONObject(readBody(exchange.getRequestBody()));
                    mBatches.add(batch);
                    JSONObject user = batch.optJSONObject("user");
                    answer = (user == null || !user.has("mid"))
                            ? new JSONObject().put("ralvidor_id", UUID.randomUUID().toString()).toString()
                            : "{}";
                } catch (Exception e) {
                    status = 400;
                    answer = "{}";
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
    }

    public static AnalyticsServer start() throws IOException {
        return start(0);
    }

    /**
     * Starts on the given port, e.g. to bring a stopped server back at the same address.
     */
    public static AnalyticsServer start(int port) throws IOException {
        AnalyticsServer server = new AnalyticsServer(port);
        server.mServer.start();
        return server;
    }

    /**
     * The URL to give the manifest as analytics.analyticsurl.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * Every batch received so far, in order.
     */
    public List<JSONObject> getBatches() {
        return mBatches;
    }

    public void stop() {
        mServer.stop(0);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
