/*
 * Exercises MediationService.getMediationResponse and getVastStream against an HttpServer on a
 * free local port. Each test registers a path with url(), which stores the status, body and gzip
 * flag to answer with and returns the full address. The handler records each request's method,
 * content type, body, User-Agent and Accept-Language for the assertions. The http.agent property
 * is saved before each test and restored after, since one test sets it.
 */
package com.pelmevex.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelmevex.android.manifest.ManifestRequest;
import com.pelmevex.android.utils.Utils;
import com.pelmevex.android.workflow.MediationResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The mediation POST and the VAST download against a local server: each path answers what the
 * test put in {@link #answers}, and the server keeps what it got.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationServiceTest {
    private final HashMap<String, Object[]> answers = new HashMap<String, Object[]>();
    /**
     * One entry per request: the method, Content-Type and body, separated by spaces.
     */
    private final List<String> got = new ArrayList<String>();
    private final List<String> agents = new ArrayList<String>();
    private final List<String> languages = new ArrayList<String>();
    private HttpServer server;
    private String agent;

    @Before
    public void startServer() throws Exception {
        // Kept so stopServer can put back the caller's http.agent, or clear it when there was
        // none.
        agent = System.getProperty("http.agent");
        // Port 0 lets the system pick a free port, and url() reads the real one from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        if (agent == null) {
            System.clearProperty("http.agent");
        } else {
            System.setProperty("http.agent", agent);
        }
    }

    /** answers.get(path) is {status code, body, gzipped}. */
    private void answer(HttpExchange exchange) throws IOException {
        got.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                + Utils.convertStreamToString(exchange.getRequestBody()));
        agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
        languages.add(exchange.getRequestHeaders().getFirst("Accept-Language"));
        Object[] answer = answers.get(exchange.getRequestURI().getPath());
        byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        // Gzipped answers compress the body and set Content-Encoding. The gzipped case of the VAST
        // test then checks that the returned stream still yields the original text.
        if ((Boolean) answer[2]) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        // The length is that of the bytes actually sent, after any compression.
        exchange.sendResponseHeaders((Integer) answer[0], body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String url(String path, int code, String body, boolean gzipped) {
        answers.put(path, new Object[] {code, body, gzipped});
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private MediationResponse post(int code, String body) throws Exception {
        return MediationService.getMediationResponse(url("/mediation", code, body, false), new JSONObject("{\"a\":1}"));
    }

    @Test
    public void getMediationResponsePostsTheJsonAndReadsStatusAndPayload() throws Exception {
        ManifestRequest request = new ManifestRequest(RuntimeEnvironment.getApplication());
        request.setSessionId("s-1");
        JSONObject json = request.toJSON();

        MediationResponse response = MediationService.getMediationResponse(
                url("/mediation", 200, "{\"Status\":\"OK\",\"Payload\":\"<VAST>é</VAST>\"}", false), json);

        // The body arrives exactly as the JSON's text, posted with a JSON content type in UTF-8.
        assertEquals("[POST application/json; charset=utf-8 " + json + "]", got.toString());
        assertEquals("OK", response.getStatus());
        // The payload holds a non-ASCII letter, so reading it back as UTF-8 checks that its bytes
        // survive the trip unchanged.
        assertEquals("<VAST>é</VAST>", new String(readAll(response.getPayload()), StandardCharsets.UTF_8));
    }

    @Test
    public void getMediationResponseReadsStatusFromANon200AnswerWithoutPayload() throws Exception {
        MediationResponse response = post(500, "{\"Status\":\"Error\",\"Payload\":\"<VAST/>\"}");

        assertEquals("Error", response.getStatus());
        // With status 500 the Status field is still read, but no payload is returned even though
        // the body has one.
        assertNull(response.getPayload());
    }

    @Test
    public void missingStatusGivesEmptyAndMissingNullOrEmptyPayloadGivesNone() throws Exception {
        MediationResponse response = post(200, "{}");
        assertEquals("", response.getStatus());
        assertNull(response.getPayload());

        // A Payload of the text null and an empty Payload both give no stream.
        assertNull(post(200, "{\"Status\":\"OK\",\"Payload\":\"null\"}").getPayload());
        assertNull(post(200, "{\"Status\":\"OK\",\"Payload\":\"\"}").getPayload());
    }

    @Test
    public void getVastStreamSendsTheUserAgentAndReturnsAStreamReadableToTheEnd() throws Exception {
        System.setProperty("http.agent", "PelmevexTest/1.0");
        StringBuilder vast = new StringBuilder("<VAST>");
        // Appends numbered Ad elements until the text passes 200000 characters, so the body is far
        // larger than one read buffer.
        for (int i = 0; vast.length() < 200000; i++) {
            vast.append("<Ad id=\"").append(i).append("\"/>");
        }
        String body = vast.append("</VAST>").toString();

        for (boolean gzipped : new boolean[] {false, true}) {
            InputStream stream = MediationService.getVastStream(url("/vast", 200, body, gzipped), null);

            assertEquals("gzipped " + gzipped, body, new String(readAll(stream), StandardCharsets.UTF_8));
        }
        // Both requests, plain and gzipped, carried the User-Agent taken from the http.agent
        // property.
        assertEquals("[PelmevexTest/1.0, PelmevexTest/1.0]", agents.toString());
    }

    @Test
    public void getVastStreamSendsTheHeadersItIsGiven() throws Exception {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Language", "fr-FR");

        MediationService.getVastStream(url("/vast", 200, "<VAST/>", false), headers);

        assertEquals("[fr-FR]", languages.toString());
    }

    /**
     * Reads in 4096-byte chunks until read returns -1, so a stream cut short would show as a
     * mismatch against the expected text.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }
}
