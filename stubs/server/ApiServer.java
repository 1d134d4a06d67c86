// Stands in for the app's web servers (web.example and the other *.example hosts): an HTTP proxy on 127.0.0.1 that answers the app's API paths itself, over http and (through CONNECT tunnels) https.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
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
 * {@link Store}. An image path that no route knows gets a picture of one colour made from its
 * address; other paths it does not know get a 404. The https pair (https.proxyHost,
 * https.proxyPort) points at its tunnel port: it accepts "CONNECT host:443", and the tunnel leads
 * to its TLS server, which answers with a key pair made when the first server of this JVM starts
 * (a self-signed certificate naming each host in {@link #HOSTS}), trusted through the
 * JVM's trust-store setting (javax.net.ssl.trustStore); the requests then go the same way.
 */
public final class ApiServer {

    /** The data file read at start, relative to the project root (the working directory). */
    public static final String CATALOGUE = "stubs/server/catalogue.json";

    /**
     * The *.example hosts that the code names: the certificate names each of them, and the
     * JVM's hosts file (jdk.net.hosts.file, where the test JVM sets it) gives each this machine.
     */
    static final String[] HOSTS = {
            "5sapi.example", "activation.example", "activity.app.example", "activity.example",
            "activity.music.example", "activity.musicapp.example", "api.example", "api.music.example",
            "api.musicapp.example", "api.musicservice.example", "app.example", "applink.example",
            "applink.musicapp-test.example", "applink.musicapp.example", "arranger.music.example",
            "arranger.musicapp.example", "audio.service.example", "auth-api.example", "beta.example",
            "cdn.example", "chunk-upload.example", "circle.example", "cloud.example", "crowdfunding.example",
            "dev.musicapp-test.example", "events.example", "feedback.example", "files.example",
            "funding.example", "h5.melodia.example", "h5.music.example", "help.example", "http-test.example",
            "http.example", "http4-test.example", "http4.example", "image-service.example",
            "images.service.example", "img-upload.example", "img.example", "legacy-upload.musicapp.example",
            "legacy.app.example", "live.example", "live.musicapp-test.example", "live.musicapp.example",
            "log.example", "lyric-search.example", "lyrics.example", "m.music.example",
            "media-staging.example", "media.example", "mobileapi.example", "mobileapi.musicapp.example",
            "mobileapi.musicsite.example", "mobileapi.songsite.example", "mobilelog.example",
            "music-api.example", "music.example", "partner.example", "protocol.example",
            "push.musicapp.example", "ring.example", "ringweb.example", "rules.example",
            "share-service.example", "share.example", "share.service.example", "shortvideo.example",
            "site.example", "sla.example", "songbox.example", "songlist-api.example", "songs.example",
            "songsearch.example", "songsearch.service.example", "songsite.example", "stat.music.example",
            "stat.musicservice.example", "static.example", "static.melodia.example", "static.music.example",
            "static.musicapp.example", "stats.example", "subject.musicapp-test.example",
            "subject.portal-test.example", "survey.example", "svapi.example", "topic.musicapp.example",
            "topic.portal.example", "topics.example", "tracker-cdn.example", "tunebox.melodia.example",
            "ugc.example", "ugc.musicapp-test.example", "ugc.musicapp.example", "updates.example",
            "upload.musicapp.example", "web.example", "www.app.example", "www.music.example",
            "www.musicapp.example", "www.songsite.example"};
    /** The password of the key store and of the trust store made at start (files of this machine's temp folder). */
    private static final String STORE_PASSWORD = "stand-in";

    private static ApiServer running;

    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnels;
    private final Store store;
    private final Routes routes;

    private ApiServer(HttpServer http, HttpsServer https, ServerSocket tunnels, Store store) {
        this.http = http;
        this.https = https;
        this.tunnels = tunnels;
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
            running.pointProxies();
            return running;
        }
        try {
            Store store = Store.load(CATALOGUE);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            ServerSocket tunnels = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
            final ApiServer server = new ApiServer(http, https, tunnels, store);
            HttpHandler handler = new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.handle(exchange);
                }
            };
            java.util.concurrent.ExecutorService threads = Executors.newCachedThreadPool();
            for (HttpServer each : new HttpServer[] {http, https}) {
                each.createContext("/", handler);
                each.setExecutor(threads);
                each.start();
            }
            server.acceptTunnels(threads);
            writeHostsFile();
            server.pointProxies();
            log("listening on 127.0.0.1:" + server.getPort() + " (https tunnels " + tunnels.getLocalPort()
                    + "), catalogue " + CATALOGUE);
            running = server;
            return server;
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("server could not start", e);
        }
    }

    /**
     * Where the JVM was started with a hosts file (jdk.net.hosts.file, read on each look-up),
     * writes it: the system's own names, then each of {@link #HOSTS} at this machine. A client
     * that looks a host up before it connects (Apache's DefaultHttpClient) then reaches its
     * socket, which socksProxyHost leads here.
     */
    private static void writeHostsFile() throws IOException {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) {
            return;
        }
        StringBuilder names = new StringBuilder("127.0.0.1 localhost\n");
        java.nio.file.Path system = java.nio.file.Paths.get("/etc/hosts");
        if (java.nio.file.Files.isReadable(system)) {
            names.append(new String(java.nio.file.Files.readAllBytes(system), StandardCharsets.UTF_8)).append('\n');
        }
        for (String host : HOSTS) {
            names.append("127.0.0.1 ").append(host).append('\n');
        }
        java.nio.file.Path path = java.nio.file.Paths.get(file);
        if (path.getParent() != null) {
            java.nio.file.Files.createDirectories(path.getParent());
        }
        java.nio.file.Path written = java.nio.file.Paths.get(file + ".part");
        java.nio.file.Files.write(written, names.toString().getBytes(StandardCharsets.UTF_8));
        java.nio.file.Files.move(written, path, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** Points the JVM's proxy pairs (http, https, socks) at this server and its tunnel port. */
    private void pointProxies() {
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(tunnels.getLocalPort()));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
    }

    /**
     * The TLS side: the key pair made by the JDK's keytool when the first server of this JVM
     * starts (each sandbox's server after it takes the same one, since the JVM's trust settings
     * are read once), and the trust store holding its certificate, which the JVM trusts through
     * javax.net.ssl.trustStore.
     */
    private static SSLContext tlsContext() throws IOException, java.security.GeneralSecurityException {
        File keys = trustStore();
        char[] password = STORE_PASSWORD.toCharArray();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(load(keys, password), password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Makes the key pair (once a JVM) and points javax.net.ssl.trustStore at its certificate;
     * returns the key store. A test host calls it before anything of the JVM reads its trust
     * settings (the JVM's default TLS context keeps what it read first), start() calls it too.
     */
    public static File trustStore() throws IOException, java.security.GeneralSecurityException {
        File folder = new File(System.getProperty("java.io.tmpdir"), "server-stand-in-" + ProcessHandle.current().pid());
        File keys = new File(folder, "keys.p12");
        File trust = new File(folder, "trust.p12");
        char[] password = STORE_PASSWORD.toCharArray();
        if (!trust.exists()) {
            folder.mkdirs();
            folder.deleteOnExit();
            keys.deleteOnExit();
            trust.deleteOnExit();
            StringBuilder names = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
            for (String host : HOSTS) {
                names.append(",dns:").append(host);
            }
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=server stand-in", "-ext", names.toString(), "-storetype", "PKCS12",
                    "-keystore", keys.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            String said = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
            try {
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool: " + said);
                }
            } catch (InterruptedException e) {
                throw new IOException("keytool interrupted", e);
            }
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, password);
            trusted.setCertificateEntry("server", load(keys, password).getCertificate("server"));
            File written = new File(folder, "trust.p12.part");
            try (OutputStream out = java.nio.file.Files.newOutputStream(written.toPath())) {
                trusted.store(out, password);
            }
            java.nio.file.Files.move(written.toPath(), trust.toPath());
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return keys;
    }

    private static KeyStore load(File file, char[] password) throws IOException, java.security.GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = java.nio.file.Files.newInputStream(file.toPath())) {
            store.load(in, password);
        }
        return store;
    }

    /**
     * The https proxy: reads "CONNECT host:port", answers 200 and joins the tunnel to the TLS
     * server, which reads the host from each request's Host header.
     */
    private void acceptTunnels(final java.util.concurrent.ExecutorService threads) {
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!tunnels.isClosed()) {
                    try {
                        final Socket client = tunnels.accept();
                        threads.execute(new Runnable() {
                            @Override
                            public void run() {
                                tunnel(client, threads);
                            }
                        });
                    } catch (IOException closed) {
                        return;
                    }
                }
            }
        }, "server-tunnels");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void tunnel(Socket client, java.util.concurrent.ExecutorService threads) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            int first = in.read();
            int port;
            if (first == 5) {
                port = socks(in, out);
            } else {
                StringBuilder head = new StringBuilder().append((char) first);
                int c;
                while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0) {
                    head.append((char) c);
                }
                String line = head.toString().split("\r\n", 2)[0];
                if (!line.startsWith("CONNECT ")) {
                    out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    client.close();
                    return;
                }
                log("CONNECT " + line.split(" ")[1]);
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                port = 443;
            }
            out.flush();
            if (port == LiveRoutes.ROOM_PORT) {
                // the live host's room connection (RoomConnection): its JSON lines, answered by LiveRoutes
                LiveRoutes.of(store).room(client);
                return;
            }
            Socket server = new Socket(Proxy.NO_PROXY);
            server.connect(new InetSocketAddress("127.0.0.1", (port == 443 ? https : http).getAddress().getPort()));
            relay(client, server, threads);
            relay(server, client, threads);
        } catch (IOException e) {
            close(client);
        }
    }

    /**
     * A SOCKS 5 connect (RFC 1928, no authentication), which a plain java.net.Socket makes when
     * socksProxyHost names this port: Apache's DefaultHttpClient takes no http.proxyHost, but its
     * sockets do. Answers success and returns the port asked for; the tunnel leads to the TLS
     * server for 443, to the live room's lines ({@link LiveRoutes#room}) for its message port, and
     * to the http server for any other port, which read the host from each request's Host header.
     */
    private static int socks(InputStream in, OutputStream out) throws IOException {
        java.io.DataInputStream data = new java.io.DataInputStream(in);
        data.readFully(new byte[data.readUnsignedByte()]);
        out.write(new byte[] {5, 0});
        out.flush();
        byte[] request = new byte[4];
        data.readFully(request);
        int length = request[3] == 1 ? 4 : request[3] == 4 ? 16 : data.readUnsignedByte();
        byte[] address = new byte[length];
        data.readFully(address);
        int port = data.readUnsignedShort();
        String host = request[3] == 3 ? new String(address, StandardCharsets.ISO_8859_1)
                : java.net.InetAddress.getByAddress(address).getHostAddress();
        log("SOCKS " + host + ":" + port);
        out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        return port;
    }

    /** Copies what one end sends to the other until it ends, then closes both (each answer closes its connection). */
    private static void relay(final Socket from, final Socket to, java.util.concurrent.ExecutorService threads) {
        threads.execute(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                } catch (IOException e) {
                    // the other direction closed the sockets
                }
                close(to);
                close(from);
            }
        });
    }

    private static void close(java.io.Closeable socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Stops the running server and clears the proxy properties. */
    public static synchronized void stop() {
        if (running == null) {
            return;
        }
        running.http.stop(0);
        running.https.stop(0);
        close(running.tunnels);
        running = null;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("socksProxyHost");
        System.clearProperty("socksProxyPort");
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
            } else if (signHeader != null) {
                // a route whose form's sign is a checksum (bank/beanlist) takes the user from the header's
                params.put("sign.ofHeader", signHeader);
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
            // a catalogue song's file at its address (VideoRoutes.songFile), or one of the arranger's
            // mix files (MusicRoutes), answered with the recording it was made from
            byte[] song = answer == null ? VideoRoutes.of(store).songFile(host, path) : null;
            if (song == null && answer == null) {
                song = MusicRoutes.of(store).mixFile(host + path);
            }
            if (song != null) {
                log(exchange.getRequestMethod() + " " + host + path + " 200 audio");
                sendBytes(exchange, song, "audio/mpeg");
                return;
            }
            // a 合拍 cell's video at its address (VideoRoutes.cellFile)
            byte[] cell = answer == null ? VideoRoutes.of(store).cellFile(host + path) : null;
            if (cell != null) {
                log(exchange.getRequestMethod() + " " + host + path + " 200 video");
                sendBytes(exchange, cell, "video/mp4");
                return;
            }
            // the catalogue release's file that the update check offers (FrameworkRoutes.releaseFile)
            byte[] apk = answer == null ? FrameworkRoutes.of(store).releaseFile(host + path) : null;
            if (apk != null) {
                log(exchange.getRequestMethod() + " " + host + path + " 200 apk");
                sendBytes(exchange, apk, "application/vnd.android.package-archive");
                return;
            }
            // a redirect (Routes.moved): the address in the Location header, no body
            String moved = Routes.movedTo(answer);
            if (moved != null) {
                log(exchange.getRequestMethod() + " " + host + path + " 302 " + moved);
                exchange.getResponseHeaders().set("Location", moved);
                exchange.getResponseHeaders().set("Connection", "close");
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            boolean image = answer == null && path.matches("(?i).*\\.(jpe?g|png|gif|webp|bmp)$");
            log(exchange.getRequestMethod() + " " + host + path + " " + (image ? "200 image" : answer == null ? "404" : "200"));
            if (image) {
                sendImage(exchange, host + path);
            } else if (answer == null) {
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

    /**
     * An image address the catalogue names (img.example and the like): a small picture of one
     * colour, the colour made from the address, as a JPEG for .jpg/.jpeg and a PNG otherwise.
     */
    private static void sendImage(HttpExchange exchange, String address) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int colour = address.hashCode() & 0xffffff;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour);
            }
        }
        boolean jpeg = address.toLowerCase().matches(".*\\.jpe?g$");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, jpeg ? "jpg" : "png", bytes);
        exchange.getResponseHeaders().set("Content-Type", jpeg ? "image/jpeg" : "image/png");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, bytes.size());
        OutputStream out = exchange.getResponseBody();
        out.write(bytes.toByteArray());
        out.close();
    }

    private static void sendBytes(HttpExchange exchange, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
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
                params.put(name.group(1) + ".files", String.valueOf(Routes.intOf(params.get(name.group(1) + ".files")) + 1));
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
