/*
 * Stand-in for the waiting-queue server that the queue client (com.quavifen) calls; the vendor's
 * server can't be had. Listens on 127.0.0.1, port from the system property onbank.queue.port
 * (0: any free port). It lets in up to `capacity` entries at once, keeps the rest waiting in
 * arrival order and turns new arrivals away once `maxWait` are waiting; /quavifen/end gives an
 * entry's place back. Wire format: see com.quavifen.api.Quavifen.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class QueueServer {
    private final HttpServer server;
    private final int capacity;
    private final int maxWait;
    private final Set<String> admitted = new HashSet<>();
    private final List<String> waiting = new ArrayList<>();

    public QueueServer(int capacity, int maxWait) throws IOException {
        this.capacity = capacity;
        this.maxWait = maxWait;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1",
                Integer.getInteger("onbank.queue.port", 0)), 0);
        server.createContext("/quavifen/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = AppIronServer.parseForm(query == null ? "" : query);
            String path = exchange.getRequestURI().getPath();
            byte[] reply = (path.endsWith("/end") ? end(params.get("key")) : check(params.get("key")))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized int admittedCount() {
        return admitted.size();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String check(String key) {
        if (key != null && admitted.contains(key)) return "code=200&key=" + key;
        if (key == null || key.isEmpty() || !waiting.contains(key)) {
            if (waiting.size() >= maxWait) return "code=400";
            key = UUID.randomUUID().toString();
            waiting.add(key);
        }
        int position = waiting.indexOf(key);
        if (position < capacity - admitted.size()) {
            waiting.remove(key);
            admitted.add(key);
            return "code=200&key=" + key;
        }
        return "code=201&key=" + key + "&ttl=1&tps=" + capacity + "&wait=" + position
                + "&next=" + (waiting.size() - position - 1);
    }

    private synchronized String end(String key) {
        admitted.remove(key);
        waiting.remove(key);
        return "code=200";
    }
}
