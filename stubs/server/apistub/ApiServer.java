/*
 * Stand-in for the app's API server (HttpAPI's base ".../api.php/Api/"): a small working
 * replacement for tests and local runs, not the real service. Its replies are computed from
 * stubs/server/seed.json and from what the app sent before; all state lives in memory.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side: a JDK HttpServer on 127.0.0.1, a router from the path after "/api.php/Api/"
 * (e.g. "Index/slide") to a handler, request parsing (query, url-encoded form, multipart, JSON
 * body) and the {status, info, data} envelope. Start with {@link #start(int)} or main.
 */
public class ApiServer {
    static final String PREFIX = "/api.php/Api/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One request: the route, its text parameters, uploaded files and a JSON body if any. */
    static final class Req {
        String route;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonElement json;

        /** The parameter, trimmed; "" when absent. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        int i(String name, int dflt) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    /** A reply: HTTP status, content type and body bytes. */
    static final class Reply {
        final int http;
        final String type;
        final byte[] body;

        Reply(int http, String type, byte[] body) {
            this.http = http;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by handlers to refuse a request: a non-zero status with a Chinese info text. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refused(int status, String info) {
            super(info);
            this.status = status;
        }

        Refused(String info) {
            this(1, info);
        }
    }

    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    static Reply ok(Object data) {
        return ok("", data);
    }

    static Reply ok(String info, Object data) {
        return envelope(200, 0, info, data);
    }

    static Reply envelope(int http, int status, String info, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("info", info);
        m.put("data", data == null ? "" : data);
        return new Reply(http, "application/json; charset=utf-8", GSON.toJson(m).getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String title, String text) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body style=\"font-family:sans-serif;padding:12px\">"
                + "<h3>" + esc(title) + "</h3><p>" + esc(text) + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final Store store;
    private final Map<String, Handler> routes = new HashMap<>();

    private ApiServer(int port, Seed seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store(seed, this);
        new AccountApi(store).register(this);
        new CatalogApi(store).register(this);
        new OrderApi(store).register(this);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    /** Adds a route, e.g. "Index/slide"; matching ignores case. */
    void route(String path, Handler h) {
        routes.put(path.toLowerCase(Locale.ROOT), h);
    }

    /** Loads stubs/server/seed.json (relative to the working directory) and starts listening. */
    public static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer(port, Seed.load(Paths.get("stubs", "server", "seed.json")));
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in could not start: " + e, e);
        }
    }

    /** "http://127.0.0.1:<port>/api.php/Api/" */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test hook: the last verification code sent to that account, or null. */
    public String lastCode(String account) {
        synchronized (store) {
            return store.lastCodes.get(account == null ? "" : account.trim());
        }
    }

    /** Test hook: moves the server's clock forward (time tables and order states follow it). */
    public void advanceHours(int hours) {
        synchronized (store) {
            store.offsetMillis += hours * 3600_000L;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ApiServer s = start(port);
        System.out.println("API stand-in: " + s.base());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (!path.startsWith(PREFIX)) {
                reply = envelope(404, 404, "接口不存在", null);
            } else {
                Req req = parse(ex, path.substring(PREFIX.length()));
                Handler h = routes.get(req.route.toLowerCase(Locale.ROOT));
                if (h == null && req.route.startsWith("Image/")) {
                    h = routes.get("image");
                }
                if (h == null) {
                    reply = envelope(404, 404, "接口不存在", null);
                } else {
                    synchronized (store) {
                        reply = h.handle(req);
                    }
                }
            }
        } catch (Refused r) {
            reply = envelope(200, r.status, r.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            reply = envelope(500, 500, "服务器内部错误", null);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.http, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Req parse(HttpExchange ex, String route) throws IOException {
        Req req = new Req();
        while (route.endsWith("/")) {
            route = route.substring(0, route.length() - 1);
        }
        req.route = route;
        form(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/form-data")) {
            multipart(body, type, req);
        } else if (lower.contains("json") || (body.length > 0 && body[0] == '{')) {
            req.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    /** Splits a multipart/form-data body: parts with a filename go to files, others to params. */
    private static void multipart(byte[] body, String type, Req req) {
        String boundary = null;
        for (String piece : type.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attr(head, "name");
            if (name != null) {
                if (attr(head, "filename") != null) {
                    req.files.put(name, data);
                } else {
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("[;\\s]" + key + "=\"([^\"]*)\"", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
