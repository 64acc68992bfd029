/*
 * Stand-in for the block API that the app reads its block data from (RestService: GET last and
 * GET <height> under the base URL). It serves a chain of evenly spaced blocks, given when it
 * starts, on 127.0.0.1 with the JDK's HTTP server.
 * Run by itself: java -cp target/classes blockapi.BlockApiStub <port> <tip height> <seconds between blocks> <tip age in seconds>
 */
package blockapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class BlockApiStub {

    private final HttpServer server;
    private final int tip;
    private final long spacing;
    private final long tipTime;

    public BlockApiStub(int port, int tip, long spacing, long tipAge) throws IOException {
        this.tip = tip;
        this.spacing = spacing;
        tipTime = System.currentTimeMillis() / 1000 - tipAge;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /**
     * The base URL, ending in "/".
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        int height = name.equals("last") ? tip : name.matches("\\d{1,9}") ? Integer.parseInt(name) : -1;
        if (height < 0 || height > tip) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = String.format("{\"data\": {\"height\": %d, \"blockTime\": %d}}",
                    height, tipTime - (tip - height) * spacing).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        BlockApiStub stub = new BlockApiStub(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                Long.parseLong(args[2]), Long.parseLong(args[3]));
        System.out.println("Block API stand-in at " + stub.url());
    }
}
