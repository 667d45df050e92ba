/*
 * Stand-in for the publisher's servers, for tests and local runs. It replaces the publication API,
 * the content API, the download and image servers, the version server and the stats server,
 * answering on 127.0.0.1 from the files in stubs/data (https on 443, http on 80). The runs map the
 * host names the app uses to this machine with -Djdk.net.hosts.file=stubs/hosts and trust its
 * certificate with -Djavax.net.ssl.trustStore=stubs/stub-keystore.p12 (password "changeit").
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static final Path DATA = Paths.get("stubs", "data");
    private static final Path KEY_STORE = Paths.get("stubs", "stub-keystore.p12");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String IMAGE_PREFIX = "/crop/250/300/media/image/publication/";
    private static final Pattern DATE = Pattern.compile("\"nod_published_date\"\\s*:\\s*\"([^\"]*)\"");

    /** The version server's answer; null serves stubs/data/version.json. */
    public static volatile String versionJson;

    private static boolean started;
    private static final List<String> statsBodies = new ArrayList<>();

    /** Starts both servers once; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        Exception[] failure = new Exception[1];
        // The servers' threads inherit this thread's daemon flag, so they never keep the JVM alive.
        Thread starter = new Thread(() -> {
            try {
                bind();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] instanceof BindException) {
            // Another class loader of this JVM (or another process) already serves these ports.
            System.err.println("StubServer: ports in use, assuming it already runs: " + failure[0].getMessage());
        } else if (failure[0] != null) {
            throw new IllegalStateException("StubServer could not start", failure[0]);
        }
        started = true;
    }

    private static void bind() throws Exception {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    /** The bodies posted to the stats server so far, oldest first. */
    public static synchronized List<String> getStatsBodies() {
        return new ArrayList<>(statsBodies);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE.toFile(), PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            if (path.startsWith("/api/") && host.startsWith("content.")) {
                content(exchange, path.substring("/api/".length()));
            } else if (path.equals("/api")) {
                api(exchange, query);
            } else if (path.equals("/download")) {
                download(exchange, param(query, "filename"));
            } else if (path.startsWith(IMAGE_PREFIX)) {
                sendFile(exchange, path.substring(IMAGE_PREFIX.length()));
            } else if (path.equals("/mobile-version/android/publication")) {
                String json = versionJson;
                send(exchange, 200, json != null ? json : read("version.json"), "application/json");
            } else if (path.equals("/mobile-visitor") && exchange.getRequestMethod().equals("POST")) {
                stats(exchange);
            } else {
                send(exchange, 404, "not found", "text/plain");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e), "text/plain");
        } finally {
            exchange.close();
        }
    }

    /** page_size=N gives the first N records; update_gt=T only those published after T. */
    private static void api(HttpExchange exchange, String query) throws IOException {
        String pageSize = param(query, "page_size");
        String updateGt = param(query, "update_gt");
        int limit = pageSize != null ? Integer.parseInt(pageSize) : Integer.MAX_VALUE;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        List<String> results = new ArrayList<>();
        for (String record : lines("publications.json", "{")) {
            if (results.size() >= limit) {
                break;
            }
            if (updateGt != null) {
                Matcher matcher = DATE.matcher(record);
                try {
                    if (!matcher.find() || format.parse(matcher.group(1)).getTime() / 1000 <= Long.parseLong(updateGt)) {
                        continue;
                    }
                } catch (ParseException e) {
                    continue;
                }
            }
            results.add(record);
        }
        send(exchange, 200, "{\"results\":[" + String.join(",", results) + "]}", "application/json");
    }

    /** content.json holds one line per node: "id": {result object}. */
    private static void content(HttpExchange exchange, String nodeId) throws IOException {
        String key = "\"" + nodeId + "\":";
        for (String line : lines("content.json", "\"")) {
            if (line.startsWith(key)) {
                send(exchange, 200, "{\"result\":" + line.substring(key.length()).trim() + "}", "application/json");
                return;
            }
        }
        send(exchange, 404, "no such node", "text/plain");
    }

    private static void download(HttpExchange exchange, String filename) throws IOException {
        if (filename != null && (filename.startsWith("/files/publication/") || filename.startsWith("/audio/publication/"))) {
            sendFile(exchange, filename.substring(filename.lastIndexOf('/') + 1));
        } else {
            send(exchange, 404, "not found", "text/plain");
        }
    }

    private static void stats(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int events = body.split("\"user_activity\"", -1).length - 1;
        int batch;
        synchronized (StubServer.class) {
            statsBodies.add(body);
            batch = statsBodies.size();
        }
        send(exchange, 200, "batch-" + batch + ":" + events, "text/plain");
    }

    /** Sends a file of stubs/data/files with its length; HEAD gets the headers only. */
    private static void sendFile(HttpExchange exchange, String name) throws IOException {
        Path file = DATA.resolve("files").resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || !file.startsWith(DATA.resolve("files")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "not found", "text/plain");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        String type = Files.probeContentType(file);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int code, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The lines of a data file that start with the given text, without a trailing comma. */
    private static List<String> lines(String name, String start) {
        List<String> lines = new ArrayList<>();
        for (String line : read(name).split("\n")) {
            line = line.trim();
            if (line.startsWith(start)) {
                lines.add(line.endsWith(",") ? line.substring(0, line.length() - 1) : line);
            }
        }
        return lines;
    }

    private static String read(String name) {
        try {
            return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
