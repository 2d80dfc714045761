// Stand-in for the ads server (an ad service, not rebuilt here): it serves a JSON list of a few
// promoted apps at /ads and counts the clicks reported at /click?package=<name>.
// Start it with: java stubs/ads-server/adsserver/AdsServer.java [port]   (47811 by default)
package adsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves a JSON array of the three listed apps at /ads, in insertion order, and counts clicks at
 * /click?package=<name>. A missing or unlisted package gets 404; any other click gets its new
 * count. The constructor binds the localhost port, but no request is served until start is called.
 */
public class AdsServer {

    /** Package name to app name of the promoted apps, in the order they are served. */
    private final Map<String, String> apps = new LinkedHashMap<>();
    private final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AdsServer(int port) throws IOException {
        apps.put("com.example.notes", "Quick Notes");
        apps.put("com.example.weather", "Weather Now");
        apps.put("com.example.torch", "Torch Light");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ads", this::serveAds);
        server.createContext("/click", this::countClick);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int clicks(String packageName) {
        return clicks.getOrDefault(packageName, 0);
    }

    private void serveAds(HttpExchange exchange) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (Map.Entry<String, String> app : apps.entrySet()) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append("{\"app_name\":\"").append(app.getValue())
                    .append("\",\"package_name\":\"").append(app.getKey()).append("\"}");
        }
        reply(exchange, 200, json.append(']').toString());
    }

    private void countClick(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String packageName = query != null && query.startsWith("package=")
                ? URLDecoder.decode(query.substring("package=".length()), StandardCharsets.UTF_8) : null;
        if (packageName == null || !apps.containsKey(packageName)) {
            reply(exchange, 404, "unknown package");
            return;
        }
        reply(exchange, 200, String.valueOf(clicks.merge(packageName, 1, Integer::sum)));
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 47811;
        new AdsServer(port).start();
        System.out.println("ads server stand-in on http://localhost:" + port + "/");
    }
}
