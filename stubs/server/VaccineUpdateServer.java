// Stand-in for the antivirus module's engine/pattern update server (the other maker's offline update
// server that BDOfflineUpdater fetches from). Listens on 127.0.0.1, port from onbank.vaccine.port (0: any).
// It serves the update files published to it, from memory, and counts the requests it answered.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VaccineUpdateServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public VaccineUpdateServer() throws IOException {
        int port = Integer.getInteger("onbank.vaccine.port", 0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            byte[] body = files.get(path);
            exchange.getResponseHeaders().add("Date", new java.util.Date().toString());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("onbank.vaccine.port", String.valueOf(port()));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    // Makes a file available at the given path (for example "/VACCINE/BD3_PAT/engine.zip").
    public void publish(String path, byte[] body) {
        files.put(path, body);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
