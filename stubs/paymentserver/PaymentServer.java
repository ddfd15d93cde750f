// Stand-in for the game's payment server: a small HTTP server on loopback that answers POST
// /{api}/invoice, /{api}/consume and /{api}/purchase with the request's JSON fields and a status,
// and keeps each request it was sent.
package paymentserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PaymentServer {

    /** Each request as "path body", in the order it came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** A status other than SUCCESS for an endpoint ("invoice", "consume", "purchase"). */
    public final Map<String, String> status = new ConcurrentHashMap<>();

    private final HttpServer server;

    public PaymentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL for configure's testUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 404;
        String answer = "";
        if ("POST".equals(exchange.getRequestMethod()) && path.matches("/[^/]+/(invoice|consume|purchase)")) {
            requests.add(path + " " + body);
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            json.addProperty("status", status.getOrDefault(path.substring(path.lastIndexOf('/') + 1), "SUCCESS"));
            code = 200;
            answer = json.toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
