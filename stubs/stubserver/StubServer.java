/*
 * Stand-in for the servers the app talks to (back office: config, content and device
 * registration; Cellforce), not the real services: one small HTTP server on 127.0.0.1 that
 * answers from what it was sent and what a test or the start gave it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer {

    public static final int PORT = 18080;

    private static StubServer sSelf;

    public volatile CellforceStub cellforce = new CellforceStub();
    public volatile BackOfficeStub backOffice = new BackOfficeStub();

    private final Map<String, String> mBodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> mStatuses = new ConcurrentHashMap<>();
    private final List<Request> mRequests = Collections.synchronizedList(new ArrayList<Request>());
    private final HttpServer mServer;

    private StubServer() throws IOException {
        // Each Robolectric sandbox loads this class anew: the server of an earlier one is stopped.
        Object earlier = System.getProperties().get(StubServer.class.getName());
        if (earlier instanceof HttpServer) {
            ((HttpServer) earlier).stop(0);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        System.getProperties().put(StubServer.class.getName(), mServer);
        mServer.createContext("/", this::exchange);
        mServer.start();
    }

    /**
     * Starts the server; later calls return the running one while no other sandbox took the port.
     */
    public static synchronized StubServer start() {
        if (sSelf == null || System.getProperties().get(StubServer.class.getName()) != sSelf.mServer) {
            try {
                sSelf = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("port " + PORT + " is not free", e);
            }
        }
        return sSelf;
    }

    public void reset() {
        mBodies.clear();
        mStatuses.clear();
        mRequests.clear();
        cellforce = new CellforceStub();
        backOffice = new BackOfficeStub();
    }

    public void put(String path, String body) {
        mBodies.put(path, body);
    }

    public void putStatus(String path, int code) {
        mStatuses.put(path, code);
    }

    public List<Request> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    public Request last(String path) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    private void exchange(HttpExchange ex) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), String.join(",", h.getValue()));
        }
        Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                ex.getRequestURI().getRawQuery(), readAll(ex.getRequestBody()), headers);
        mRequests.add(req);

        Response resp;
        if (mStatuses.containsKey(req.path)) {
            resp = new Response(mStatuses.get(req.path), "text/plain", "");
        } else if (mBodies.containsKey(req.path)) {
            String body = mBodies.get(req.path);
            String type = body.startsWith("<") ? (body.startsWith("<?xml") ? "text/xml" : "text/html") : "application/json";
            resp = new Response(200, type, body);
        } else if (req.path.startsWith("/cellforce/")) {
            resp = cellforce.handle(req);
        } else if (req.path.startsWith("/backoffice/device")) {
            resp = backOffice.handle(req);
        } else {
            resp = new Response(404, "text/plain", "not found");
        }

        byte[] out = resp.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", resp.contentType + "; charset=utf-8");
        boolean noBody = out.length == 0 || resp.code == 304;
        ex.sendResponseHeaders(resp.code, noBody ? -1 : out.length);
        if (!noBody) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toString(StandardCharsets.UTF_8);
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, String> headers;

        Request(String method, String path, String query, String body, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        /**
         * The request's fields: multipart text parts, an urlencoded body, else the query.
         */
        public Map<String, String> form() {
            Map<String, String> result = new HashMap<>();
            String type = headers.getOrDefault("content-type", "");
            int b = type.indexOf("boundary=");
            if (b >= 0) {
                String boundary = "--" + type.substring(b + 9).split(";")[0].trim();
                for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                    int nameAt = part.indexOf("name=\"");
                    int split = part.indexOf("\r\n\r\n");
                    if (nameAt >= 0 && split > nameAt) {
                        String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                        String value = part.substring(split + 4);
                        result.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                    }
                }
                return result;
            }
            String encoded = type.startsWith("application/x-www-form-urlencoded") ? body : query;
            if (encoded != null && !encoded.isEmpty()) {
                for (String pair : encoded.split("&")) {
                    String[] kv = pair.split("=", 2);
                    result.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            return result;
        }
    }

    public static final class Response {
        public final int code;
        public final String contentType;
        public final String body;

        public Response(int code, String contentType, String body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body == null ? "" : body;
        }
    }
}
