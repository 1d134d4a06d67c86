// Stands in for the app's web servers (web.example and the other *.example hosts): an HTTP proxy on 127.0.0.1 that answers the app's API paths itself.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The server the app talks to here. The JVM's proxy properties (http.proxyHost, http.proxyPort)
 * point every plain-http address the code names at it, so it receives absolute-form requests
 * ("GET http://web.example/api/user/get?... HTTP/1.1") and answers them by host and path from
 * {@link Store}. Paths it does not know get a 404.
 */
public final class ApiServer {

    /** The data file read at start, relative to the project root (the working directory). */
    public static final String CATALOGUE = "stubs/server/catalogue.json";

    private static ApiServer running;

    private final HttpServer http;
    private final Store store;
    private final Routes routes;

    private ApiServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.routes = new Routes(store);
    }

    /** The catalogue, read anew: each part's routes take their own key of it at first use. */
    static JsonObject catalogue() {
        try (InputStream in = java.nio.file.Files.newInputStream(java.nio.file.Paths.get(CATALOGUE))) {
            return JsonParser.parseReader(new java.io.InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("catalogue unreadable", e);
        }
    }

    /**
     * Starts the server on a free port of 127.0.0.1 (once) and points the proxy properties at it.
     * A server already running takes the proxy back: the properties are JVM-wide, but each
     * Robolectric sandbox (a test class with another graphics mode or configuration gets its own)
     * has its own copy of this class and its own server, and the last one started or stopped
     * there set or cleared them.
     */
    public static synchronized ApiServer start() {
        if (running != null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(running.getPort()));
            return running;
        }
        try {
            Store store = Store.load(CATALOGUE);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            final ApiServer server = new ApiServer(http, store);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.handle(exchange);
                }
            });
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            log("listening on 127.0.0.1:" + server.getPort() + ", catalogue " + CATALOGUE);
            running = server;
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("server could not start", e);
        }
    }

    /** Stops the running server and clears the proxy properties. */
    public static synchronized void stop() {
        if (running == null) {
            return;
        }
        running.http.stop(0);
        running = null;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        log("stopped");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public Store getStore() {
        return store;
    }

    static void log(String line) {
        System.out.println("[server] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
            }
            if (host != null && host.indexOf(':') > 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            readForm(uri.getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            if (body.length > 0) {
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                readBody(new String(body, StandardCharsets.UTF_8), contentType, params);
            }
            // The app sends a signed-in user's sign as a header (RequestHeaders) as well as in params.
            String signHeader = exchange.getRequestHeaders().getFirst("sign");
            if (signHeader != null && !params.containsKey("sign")) {
                params.put("sign", signHeader);
                // a route that tells a sign the app sent as a parameter from the header's reads this
                params.put("sign.header", "1");
            }
            String path = uri.getPath() == null ? "/" : uri.getPath();
            JsonObject risk = routes.risk(path, params);
            if (risk != null) {
                // held back by the risk check: the app's VerificationInterceptor reads the header
                log(exchange.getRequestMethod() + " " + host + path + " SSA-CODE");
                exchange.getResponseHeaders().set("SSA-CODE", String.valueOf(risk.getAsJsonObject("data").get("code").getAsInt()));
                send(exchange, 200, risk.toString());
                return;
            }
            JsonElement answer = routes.answer(host, path, params);
            log(exchange.getRequestMethod() + " " + host + path + " " + (answer == null ? "404" : "200"));
            if (answer == null) {
                send(exchange, 404, Routes.fail(404, "not found: " + path).toString());
            } else if (answer.isJsonPrimitive()) {
                send(exchange, 200, answer.getAsString(), "text/plain; charset=utf-8");
            } else {
                send(exchange, 200, answer.toString());
            }
        } catch (RuntimeException e) {
            log("error: " + e);
            send(exchange, 500, Routes.fail(500, String.valueOf(e.getMessage())).toString());
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, text, "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        // No connection is kept alive: a client that kept one would go on sending to this server
        // after the proxy properties point at another (see start()).
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A form body, or a JSON object whose top-level fields become parameters. */
    private static void readBody(String text, String contentType, Map<String, String> params) {
        String trimmed = text.trim();
        boolean json = (contentType != null && contentType.contains("json")) || trimmed.startsWith("{");
        if (json) {
            try {
                JsonObject object = JsonParser.parseString(trimmed).getAsJsonObject();
                for (Map.Entry<String, JsonElement> field : object.entrySet()) {
                    JsonElement value = field.getValue();
                    params.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
                return;
            } catch (RuntimeException notJson) {
                // falls through to the form reading
            }
        }
        if (contentType == null || !contentType.contains("multipart")) {
            readForm(trimmed, params);
        } else {
            readMultipart(text, contentType, params);
        }
    }

    /** The text fields of a multipart form (parts without a file name); file parts are left out. */
    private static void readMultipart(String text, String contentType, Map<String, String> params) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find() && file.find()) {
                // a file part: its name (LiveAnchorRoutes' cover uploads read it)
                params.put(name.group(1) + ".filename", file.group(1));
                continue;
            }
            if (!name.find(0) || head.contains("filename=")) {
                continue;
            }
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            params.put(name.group(1), value);
        }
    }

    private static void readForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
