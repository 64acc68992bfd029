/*
 * Tests AbstractRest.get against a real HTTP server on the loopback address that each test gets
 * fresh. The server records the method and body of the latest request and answers every path with
 * the same JSON, as 403 for /refused and 201 otherwise. Tests check the parsed answer and the
 * exact request sent, that a refused status ends in JSONException, and that a silent socket yields
 * RestException carrying the timeout string resource.
 */
package com.apps.station.crypto.cryptohalving.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.apps.station.crypto.cryptohalving.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AbstractRestTest {

    private HttpServer server;
    private String url;
    /**
     * Method and body of the latest request, joined by one space; the server's handler writes it
     * before it sends the response.
     */
    private String request;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            request = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{\"hits\": 3}".getBytes(StandardCharsets.UTF_8);
            // The refused answer still carries the JSON body, so the exception comes from the
            // status, not from the body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/refused") ? 403 : 201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Built from the port actually bound, since port 0 was requested.
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void getPostsTheSortQueryAndReturnsTheParsedAnswer() throws Exception {
        assertEquals(3, AbstractRest.get(RuntimeEnvironment.getApplication(), url + "/search").getInt("hits"));
        assertEquals("POST {\"sort\": {\"number.num\": \"desc\"},\"size\": 200 }", request);
    }

    @Test
    public void aRefusedStatusGivesNoAnswer() {
        assertThrows(JSONException.class, () -> AbstractRest.get(RuntimeEnvironment.getApplication(), url + "/refused"));
    }

    @Test
    public void aTimeoutThrowsRestExceptionWithTheTimeoutString() throws Exception {
        // Accepts connections into its backlog and never answers, so the read times out after 5 s.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            RestException e = assertThrows(RestException.class, () -> AbstractRest.get(RuntimeEnvironment.getApplication(),
                    "http://127.0.0.1:" + silent.getLocalPort() + "/"));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connection_timeout_refresh), e.getMessage());
        }
    }
}
