package com.velmeria.instagramdownloader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays Instagram's part in tests: an HTTP server on this machine that serves post pages and the
 * files they name, or a status code for a path; it counts the requests for each path.
 */
public class PostServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    public PostServer() throws IOException {
        this(0);
    }

    /** A server on the given port of 127.0.0.1 (0: any free port). */
    public PostServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public PostServer serve(String path, byte[] body) {
        bodies.put(path, body);
        return this;
    }

    /** Answers path with status; 0: headers promise a body that never comes, and the connection closes. */
    public PostServer fail(String path, int status) {
        statuses.put(path, status);
        return this;
    }

    /** Serves the post page of code with the meta tags that the downloaders look for. */
    public PostServer post(String code, String caption, String imagePath, String videoPath) {
        StringBuilder page = new StringBuilder("<html><head>\n");
        if (caption != null)
            page.append(" <meta content=\"").append(caption).append("\" name=\"description\" />\n");
        if (imagePath != null)
            page.append("<meta property=\"og:image\" content=\"").append(base()).append(imagePath).append("\" />\n");
        if (videoPath != null)
            page.append("<meta property=\"og:video\" content=\"").append(base()).append(videoPath).append("\" />\n");
        page.append("</head><body></body></html>\n");
        return serve("/p/" + code, page.toString().getBytes(StandardCharsets.UTF_8));
    }

    public int requests(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        byte[] body = bodies.get(path);
        int status = statuses.containsKey(path) ? statuses.get(path) : body == null ? 404 : 200;
        if (status != 200 || body == null) body = ("status " + status).getBytes(StandardCharsets.UTF_8);
        if (status == 0) {
            exchange.sendResponseHeaders(200, body.length);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
