/*
 * Routes each request received on an ephemeral port by its path, first to an exact-path handler,
 * then to a class-path resource folder matched by prefix, and otherwise to a 404. Tests register
 * answers through respond, handle and serveResources, then point the code under test at url().
 * Server threads from a cached pool record and answer requests in parallel, so the handler maps
 * and the request log are concurrent collections. send() applies a single byte range to a 200
 * answer and turns it into a 206.
 */
package testsupport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * An HTTP server on 127.0.0.1 that plays the servers the code talks to in tests. Each path gets a
 * fixed answer or a handler; files under a test resource folder are served with byte ranges, as a
 * CDN serves media. Every request is recorded.
 */
public class LocalHttpServer implements AutoCloseable {

    /** A request the server received. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        /**
         * This is the exchange's own header map. header() matches names without regard to case.
         */
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /**
         * Returns the first value of the first header whose name matches ignoring case, or null
         * when no header matches.
         */
        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, content type, body and extra headers (name, value, name, value...). */
    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        /**
         * Flat name/value pairs. send() reads them two at a time and drops a trailing unpaired
         * name.
         */
        final String[] headers;

        public Response(int status, String contentType, byte[] body, String... headers) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.headers = headers;
        }

        public static Response text(int status, String contentType, String body, String... headers) {
            return new Response(status, contentType, body.getBytes(StandardCharsets.UTF_8), headers);
        }
    }

    /**
     * Runs on a server thread. A thrown IOException or RuntimeException becomes a 500 with no
     * body.
     */
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    private final HttpServer server;
    /**
     * Keyed by exact path and checked before the resource folders, so a handler overrides a file
     * served at the same path.
     */
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, String> resourceFolders = new ConcurrentHashMap<>();
    /**
     * Each received request in arrival order, added from server threads.
     */
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    public LocalHttpServer() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back. A backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // One root context receives every path, and answer() does the routing.
        server.createContext("/", this::serve);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void respond(String path, Response response) {
        // The same Response object is returned for every request and replaces any earlier answer
        // for that path.
        handlers.put(path, request -> response);
    }

    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Serves the test resources under {@code resourceFolder} at {@code pathPrefix}. */
    public void serveResources(String pathPrefix, String resourceFolder) {
        resourceFolders.put(pathPrefix, resourceFolder);
    }

    public List<Request> requests() {
        // Iterating a synchronized list needs its lock. The copy is a snapshot that later requests
        // leave unchanged.
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), in.readAllBytes());
            // The request is recorded before it is answered, so a request that ends in a 500 still
            // appears in requests().
            requests.add(request);
            Response response = answer(request);
            send(exchange, request, response);
        } catch (IOException | RuntimeException e) {
            // Length -1 sends the status with no body.
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private Response answer(Request request) throws IOException {
        Handler handler = handlers.get(request.path);
        if (handler != null) {
            return handler.handle(request);
        }
        // Prefixes come from a hash map in no fixed order. If a file is missing under one folder,
        // the next matching prefix is tried.
        for (Map.Entry<String, String> folder : resourceFolders.entrySet()) {
            if (request.path.startsWith(folder.getKey())) {
                // With prefix "/" and folder "media", the path /segments/clip.mpd maps to
                // media/segments/clip.mpd.
                String name = folder.getValue() + "/" + request.path.substring(folder.getKey().length());
                try (InputStream in = LocalHttpServer.class.getClassLoader().getResourceAsStream(name)) {
                    if (in != null) {
                        return new Response(200, contentType(name), in.readAllBytes());
                    }
                }
            }
        }
        return Response.text(404, "text/plain", "not found");
    }

    private static String contentType(String name) {
        if (name.endsWith(".mpd")) return "application/dash+xml";
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".mp4") || name.endsWith(".m4s")) return "video/mp4";
        if (name.endsWith(".ts")) return "video/mp2t";
        if (name.endsWith(".vtt")) return "text/vtt";
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, Request request, Response response) throws IOException {
        for (int i = 0; i + 1 < response.headers.length; i += 2) {
            exchange.getResponseHeaders().add(response.headers[i], response.headers[i + 1]);
        }
        if (response.contentType != null) {
            // This is set after the extra headers, so contentType replaces any Content-Type passed
            // among them.
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
        }
        byte[] body = response.body == null ? new byte[0] : response.body;
        int status = response.status;
        String range = request.header("Range");
        if (status == 200 && range != null && range.startsWith("bytes=")) {
            // Limit -1 keeps the trailing empty string, so "bytes=100-" splits to ["100", ""],
            // which is an open end.
            String[] bounds = range.substring(6).split("-", -1);
            int start = Integer.parseInt(bounds[0]);
            // The end is clamped to the last byte. With a 1000-byte body and "bytes=100-", end is
            // 999, Content-Range is "bytes 100-999/1000", and 900 bytes are sent.
            int end = bounds[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(bounds[1]), body.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            byte[] part = new byte[Math.max(0, end - start + 1)];
            System.arraycopy(body, start, part, 0, part.length);
            body = part;
            status = 206;
        }
        boolean head = "HEAD".equals(request.method);
        // HEAD requests and empty bodies pass -1, meaning no body follows. Any other response
        // declares its exact length.
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    @Override
    public void close() {
        // Delay 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }
}
