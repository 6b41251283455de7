/*
 * Stand-in for the AppIron integrity controller (the vendor's server, not to be had here).
 * Listens on 127.0.0.1, port from the system property onbank.appiron.port (0: any free port).
 * It takes the form that the app's integrity check posts (package, version, rooted) and decides:
 * a registered package at its registered version passes with a new session id and token, the
 * same package at another version is a tampered app (9001), a rooted device is 9002, and a
 * request without a package is 8000.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppIronServer {
    private final HttpServer server;
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    /** session id -> token of each integrity check that passed */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();

    public AppIronServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1",
                Integer.getInteger("onbank.appiron.port", 0)), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = decide(form).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
    }

    /** The app (package at version) that passes the check. */
    public AppIronServer register(String packageName, String versionInfo) {
        apps.put(packageName, versionInfo);
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/appiron";
    }

    public void stop() {
        server.stop(0);
    }

    private String decide(Map<String, String> form) {
        String pkg = form.get("package");
        if (pkg == null || pkg.isEmpty()) return "code=8000";
        if ("Y".equals(form.get("rooted"))) return "code=9002";
        if (!apps.containsKey(pkg) || !apps.get(pkg).equals(form.get("version"))) return "code=9001";
        String sessionId = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, token);
        return "code=0000&sessionId=" + sessionId + "&token=" + token;
    }

    public static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    public static String enc(String value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }
}
