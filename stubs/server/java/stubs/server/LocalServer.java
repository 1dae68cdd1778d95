package stubs.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in: the one local replacement for the app's servers. Every server address in
 * the code is a placeholder host; this server answers the hosts it has routes for, from its own
 * data in stubs/server/data, and the run is pointed at it by settings only:
 * - the JVM's default ProxySelector (the counterpart of Android's system HTTP proxy) sends each
 *   known host to it (https through a CONNECT tunnel, http as a proxy request) and every other
 *   host to a closed local port, so unknown hosts stay refused and nothing leaves the machine;
 * - the run trusts its certificate, made at start (okhttp-tls) for the known hosts: the default
 *   SSLContext, HttpsURLConnection's default factory, and the JVM trust store that okhttp reads.
 * An endpoint is a {@link Endpoint} under a "host/path" prefix (the longest prefix wins), added
 * with {@link #route}; each part of the replacement adds its routes in {@link #start}.
 */
public final class LocalServer {
    /** Answers one request. */
    public interface Endpoint {
        MockResponse answer(Call call) throws Exception;
    }

    /** One request as the endpoint sees it: host, path, and the query and form parameters together. */
    public static final class Call {
        public final String method;
        public final String host;
        public final String path;
        public final String rest;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final RecordedRequest request;

        Call(RecordedRequest request, String host, String path, String query, String prefixPath) {
            this.request = request;
            this.method = request.getMethod();
            this.host = host;
            this.path = path;
            this.rest = path.substring(Math.min(path.length(), prefixPath.length()));
            parse(query);
            String type = request.getHeader("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parse(request.getBody().readUtf8());
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        public String param(String name) { return params.get(name); }
    }

    /** The data folder: stubs/server/data (system property localserver.data, set by the build). */
    public static final Path DATA = Paths.get(System.getProperty("localserver.data", "stubs/server/data")).toAbsolutePath();

    /** Where the server keeps what it builds (the catalog's .otpub files): one folder per start, under target/. */
    static Path BUILT;

    private static final TreeMap<String, Endpoint> routes = new TreeMap<>();
    private static MockWebServer https;
    private static MockWebServer http;
    private static SSLContext trust;
    private static File trustStore;

    private LocalServer() { }

    /** Adds an endpoint for every request whose "host/path" starts with hostPath. */
    public static synchronized void route(String hostPath, Endpoint endpoint) {
        routes.put(hostPath, endpoint);
    }

    /**
     * Starts the server once per class loader and (again on every call) points the JVM's proxy
     * and trust at it.
     */
    public static synchronized void start() {
        try {
            if (https == null) {
                BUILT = Files.createTempDirectory(Files.createDirectories(Paths.get("target", "localserver").toAbsolutePath()), "built");
                ReadingPlans.routes();
                Store.routes();
                AudioMedia.routes();
                Accounts.routes();
                Sync.routes();
                Messages.routes();
                Privacy.routes();
                Assets.routes();
                HeldCertificate.Builder cert = new HeldCertificate.Builder().commonName("localserver").addSubjectAlternativeName("localhost");
                for (String host : hosts()) cert.addSubjectAlternativeName(host);
                HeldCertificate held = cert.build();
                HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(held).build();
                trust = new HandshakeCertificates.Builder().addTrustedCertificate(held.certificate()).build().sslContext();
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(null, null);
                store.setCertificateEntry("localserver", held.certificate());
                trustStore = File.createTempFile("localserver", ".p12");
                trustStore.deleteOnExit();
                try (OutputStream out = new FileOutputStream(trustStore)) { store.store(out, "localserver".toCharArray()); }
                https = server(true);
                https.useHttps(server.sslSocketFactory(), true);
                https.start();
                http = server(false);
                http.start();
            }
            SSLContext.setDefault(trust);
            HttpsURLConnection.setDefaultSSLSocketFactory(trust.getSocketFactory());
            System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "localserver");
            ProxySelector.setDefault(new ProxySelector() {
                @Override public List<Proxy> select(URI uri) {
                    MockWebServer to = hosts().contains(uri.getHost()) ? ("http".equals(uri.getScheme()) ? http : https) : null;
                    // unknown hosts: a closed local port
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", to == null ? 9 : to.getPort())));
                }
                @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
            });
        } catch (Exception e) {
            throw new IllegalStateException("local server", e);
        }
    }

    static java.util.Set<String> hosts() {
        java.util.Set<String> hosts = new java.util.TreeSet<>();
        for (String key : routes.keySet()) hosts.add(key.substring(0, key.indexOf('/')));
        return hosts;
    }

    private static MockWebServer server(boolean tunnel) {
        MockWebServer server = new MockWebServer();
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod()))
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                return LocalServer.dispatch(request);
            }
            @Override public MockResponse peek() {
                return tunnel ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) : super.peek();
            }
        });
        return server;
    }

    /** Finds the endpoint of the longest "host/path" prefix; none gives 404, a fault 500. */
    static MockResponse dispatch(RecordedRequest request) {
        // through the tunnel: "GET /path" with a Host header; plain http: "GET http://host/path"
        String target = request.getRequestLine().split(" ")[1];
        URI uri = URI.create(target.startsWith("/") ? "https://" + request.getHeader("Host") + target : target);
        String key = uri.getHost() + uri.getRawPath();
        Map.Entry<String, Endpoint> route;
        synchronized (LocalServer.class) {
            route = routes.floorEntry(key);
            while (route != null && !key.startsWith(route.getKey()))
                route = routes.lowerEntry(route.getKey());
        }
        if (route == null) return new MockResponse().setResponseCode(404);
        try {
            String prefixPath = route.getKey().substring(route.getKey().indexOf('/'));
            return route.getValue().answer(new Call(request, uri.getHost(), uri.getRawPath(), uri.getRawQuery(), prefixPath));
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500);
        }
    }

    static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** A file under the data folder. */
    public static Path data(String path) { return DATA.resolve(path); }

    public static MockResponse ok(String type, String body) {
        return new MockResponse().setHeader("Content-Type", type + "; charset=utf-8").setBody(body);
    }

    public static MockResponse file(String type, Path file) throws IOException {
        return Files.isRegularFile(file)
                ? new MockResponse().setHeader("Content-Type", type).setBody(new okio.Buffer().write(Files.readAllBytes(file)))
                : new MockResponse().setResponseCode(404);
    }
}
