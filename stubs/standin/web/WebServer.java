// Stand-in for the web services the mod calls: one HTTPS server on 127.0.0.1:443 for all their hosts.
package standin.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The web stand-in: an HTTPS server on 127.0.0.1:443 that answers every host the mod calls,
 * dispatching on the Host header and the path. The mod's URLs stay as they are; the JVM is pointed
 * here with
 * <pre>
 * -Djdk.net.hosts.file=stubs/web/hosts
 * -Djavax.net.ssl.trustStore=stubs/web/truststore.p12 -Djavax.net.ssl.trustStorePassword=standin
 * -Djavax.net.ssl.trustStoreType=PKCS12
 * </pre>
 * Every answer is computed from the data files in the data folder ({@value #DIR_PROPERTY}, by
 * default {@code stubs/web} found from the working directory upwards) and from what was posted:
 * {@code sales.json}, {@code market-orders.json}, {@code rates.json}, {@code auctions.json},
 * {@code categories.json}, {@code items.json}, {@code versions.json}, {@code names.json}, the
 * folder {@code repos/<owner>/<repo>/} (branch main) and the images in {@code icons/}. Times in the
 * data ({@code daysAgo}, {@code endsInMin}) count from the start of the server. Data files are read
 * at each request, except {@code items.json}, which is read once and then holds the uploads too.
 *
 * <p>The key store {@code server.p12} (key and self-signed certificate, one SAN per host) and the
 * trust store {@code truststore.p12} (that certificate) were made once with keytool, password
 * {@value #STORE_PASSWORD}:
 * <pre>
 * keytool -genkeypair -alias standin-web -keyalg RSA -keysize 2048 -validity 10000 \
 *   -dname "CN=OPCore web stand-in" -keystore server.p12 -storetype PKCS12 \
 *   -storepass standin -keypass standin -ext "SAN=dns:price-worker.example,\
 *   dns:auction-history.example,dns:auction.example,dns:items-worker.example,\
 *   dns:auction-worker.example,dns:auction-api.example,dns:api.modrinth.com,dns:api.opsucht.net,\
 *   dns:api.github.com,dns:raw.githubusercontent.com,dns:sessionserver.mojang.com,\
 *   dns:api.geysermc.org,dns:icons.example,dns:community.example"
 * keytool -exportcert -alias standin-web -keystore server.p12 -storepass standin -rfc \
 *   -file standin-web.pem
 * keytool -importcert -noprompt -alias standin-web -file standin-web.pem \
 *   -keystore truststore.p12 -storetype PKCS12 -storepass standin
 * </pre>
 */
public final class WebServer {

    /** System property naming the data folder. */
    public static final String DIR_PROPERTY = "standin.web.dir";
    /** Password of both stores. */
    static final String STORE_PASSWORD = "standin";
    /** Set once a server listens, so a copy of this class in another class loader starts none. */
    private static final String RUNNING_PROPERTY = "standin.web.running";
    private static final int PORT = 443;
    private static final long BIND_WAIT_MS = 120_000L;
    static final long DAY_MS = 86_400_000L;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final List<Route> ROUTES = List.of(
            new Route("price-worker.example", "GET", "/prices", PriceWorker::prices),
            new Route("auction-history.example", "GET", "/sales", SalesHistory::sales),
            new Route("auction-history.example", "GET", "/sales/items", SalesHistory::items),
            new Route("auction.example", "GET", "/sales", SalesHistory::sales),
            new Route("items-worker.example", "GET", "/items", ItemsWorker::list),
            new Route("auction-worker.example", "POST", "/items/submit", ItemsWorker::submit),
            new Route("auction-api.example", "GET", "/cfversion", Versions::curseForge),
            new Route("api.modrinth.com", "GET", "/v2/project/([^/]+)/version", Versions::modrinth),
            new Route("api.opsucht.net", "GET", "/market/prices", OpsuchtApi::marketPrices),
            new Route("api.opsucht.net", "GET", "/auctions/active", OpsuchtApi::active),
            new Route("api.opsucht.net", "GET", "/auctions/categories", OpsuchtApi::categories),
            new Route("api.github.com", "GET", "/repos/([^/]+)/([^/]+)/git/trees/([^/]+)", GitHubRepo::tree),
            new Route("raw.githubusercontent.com", "GET", "/([^/]+)/([^/]+)/([^/]+)/(.+)", GitHubRepo::raw),
            new Route("sessionserver.mojang.com", "GET", "/session/minecraft/profile/([0-9a-fA-F-]+)",
                    NameServices::profile),
            new Route("api.geysermc.org", "GET", "/v2/xbox/gamertag/([0-9]+)", NameServices::gamertag),
            new Route("icons.example", "GET", "/([A-Za-z0-9_.-]+\\.png)", WebServer::icon));

    private static HttpsServer server;
    private static volatile long epoch = System.currentTimeMillis();

    private WebServer() {}

    /** One request as the services see it: the query already decoded. */
    record Request(String method, String host, String path, Map<String, String> query, byte[] body) {
        String param(String name) {
            return query.get(name);
        }

        /** A whole-number parameter, the fallback when missing or unreadable, at most max. */
        long number(String name, long fallback, long max) {
            String v = query.get(name);
            if (v == null) return fallback;
            try {
                return Math.max(0, Math.min(max, Long.parseLong(v.trim())));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** An answer: status, content type (null for none) and body. */
    record Reply(int status, String type, byte[] body) {
        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8",
                    GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(JsonElement json) {
            return json(200, json);
        }

        static Reply error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("error", message);
            return json(status, o);
        }

        static Reply empty(int status) {
            return new Reply(status, null, new byte[0]);
        }
    }

    @FunctionalInterface
    interface Handler {
        Reply handle(Request request, Matcher path) throws IOException;
    }

    private record Route(String host, String method, Pattern path, Handler handler) {
        Route(String host, String method, String path, Handler handler) {
            this(host, method, Pattern.compile(path), handler);
        }
    }

    /**
     * Starts the server and returns once it listens (waiting up to two minutes while another
     * process holds the port); later calls do nothing. Its threads are daemons, so it never keeps
     * the JVM running.
     */
    public static synchronized void start() {
        if (server != null || Boolean.getBoolean(RUNNING_PROPERTY)) return;
        if (System.getProperty("jdk.net.hosts.file") == null || System.getProperty("javax.net.ssl.trustStore") == null)
            System.err.println("[web] -Djdk.net.hosts.file or -Djavax.net.ssl.trustStore is not set: "
                    + "the mod's requests do not reach the web stand-in");
        HttpsServer s = null;
        // Another JVM's stand-in may hold the port for a while (e.g. a second test run): wait for it.
        long giveUp = System.currentTimeMillis() + BIND_WAIT_MS;
        while (s == null) {
            try {
                s = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), PORT), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(sslContext(dataDir().resolve("server.p12"))));
            } catch (BindException e) {
                if (Boolean.getBoolean(RUNNING_PROPERTY)) return;
                if (System.currentTimeMillis() > giveUp)
                    throw new UncheckedIOException("127.0.0.1:" + PORT + " is taken or needs root", e);
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new UncheckedIOException("Interrupted while waiting for 127.0.0.1:" + PORT, e);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("Key store not readable", e);
            }
        }
        s.createContext("/", WebServer::serve);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-web");
            t.setDaemon(true);
            return t;
        }));
        epoch = System.currentTimeMillis();
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(s::start, "standin-web-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
        System.setProperty(RUNNING_PROPERTY, "true");
    }

    private static SSLContext sslContext(Path keyStore) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** The data folder: the property's path, else the first stubs/web from the working directory upwards. */
    public static Path dataDir() {
        String set = System.getProperty(DIR_PROPERTY);
        if (set != null) return Path.of(set).toAbsolutePath().normalize();
        Path start = Path.of(System.getProperty("user.dir")).toAbsolutePath();
        for (Path p = start; p != null; p = p.getParent()) {
            Path dir = p.resolve("stubs").resolve("web");
            if (Files.isDirectory(dir)) return dir;
        }
        return start.resolve("stubs").resolve("web");
    }

    /** When the server started: relative times in the data count from here. */
    static long epoch() {
        return epoch;
    }

    /** A data file parsed as JSON. */
    static JsonElement json(String file) throws IOException {
        return JsonParser.parseString(Files.readString(dataDir().resolve(file), StandardCharsets.UTF_8));
    }

    /** Search form of a text: no colour codes, lower case, accents dropped, single spaces. */
    static String fold(String s) {
        if (s == null) return "";
        String t = s.replaceAll("§.", "").toLowerCase(Locale.ROOT);
        t = Normalizer.normalize(t, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return t.replaceAll("\\s+", " ").trim();
    }

    /** Whether every word of the query occurs in the text (both in search form); an empty query matches all. */
    static boolean matches(String query, String text) {
        String q = fold(query);
        if (q.isEmpty()) return true;
        String hay = fold(text);
        for (String word : q.split(" ")) if (!hay.contains(word)) return false;
        return true;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static void serve(HttpExchange ex) {
        try {
            Reply reply;
            try {
                reply = dispatch(new Request(ex.getRequestMethod(), host(ex), ex.getRequestURI().getPath(),
                        query(ex.getRequestURI().getRawQuery()), ex.getRequestBody().readAllBytes()));
            } catch (Exception e) {
                reply = Reply.error(500, e.toString());
            }
            if (reply.type() != null) ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) ex.getResponseBody().write(reply.body());
        } catch (IOException ignored) {
            // The client went away.
        } finally {
            ex.close();
        }
    }

    private static Reply dispatch(Request req) throws IOException {
        boolean knownHost = false, knownPath = false;
        for (Route r : ROUTES) {
            if (!r.host().equals(req.host())) continue;
            knownHost = true;
            Matcher m = r.path().matcher(req.path());
            if (!m.matches()) continue;
            knownPath = true;
            if (r.method().equals(req.method())) return r.handler().handle(req, m);
        }
        if (knownPath) return Reply.error(405, "method not allowed");
        return Reply.error(404, knownHost ? "not found" : "unknown host " + req.host());
    }

    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null) return "";
        int colon = h.lastIndexOf(':');
        if (colon > 0 && h.indexOf(']') < colon) h = h.substring(0, colon);
        return h.toLowerCase(Locale.ROOT);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            out.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** The icon host: the PNG files in icons/. */
    private static Reply icon(Request req, Matcher m) throws IOException {
        Path file = dataDir().resolve("icons").resolve(m.group(1));
        if (!Files.isRegularFile(file)) return Reply.error(404, "no such icon");
        return new Reply(200, "image/png", Files.readAllBytes(file));
    }
}
