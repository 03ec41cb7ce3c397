package actualizar.whatsapp;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Serves a test's own pages for the code's fixed remote URLs on this machine. The JVM's standard
 * proxy settings send plain HTTP to one local server and HTTPS, through a CONNECT tunnel, to
 * another whose certificate (src/test/resources/test-server.p12) the test JVM trusts (pom.xml).
 * The code's URLs stay as they are.
 */
public final class TestServer extends Dispatcher implements AutoCloseable {
    private static final char[] PASSWORD = "testpass".toCharArray();
    private static SSLSocketFactory serverSocketFactory;

    private final Map<String, MockResponse> pages = new ConcurrentHashMap<>();
    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();

    public TestServer() throws Exception {
        http.setDispatcher(this);
        https.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return TestServer.this.dispatch(request);
            }

            @Override
            public MockResponse peek() {
                // The tunnel server reads this to know that CONNECT is followed by TLS.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        https.useHttps(serverSocketFactory(), true);
        https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        http.start();
        https.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(https.getPort()));
    }

    /** Answers a GET of this URL with the status and body; any other URL gets 404. */
    public TestServer page(String url, int status, String body) {
        URI uri = URI.create(url);
        pages.put(uri.getHost() + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()),
                new MockResponse().setResponseCode(status).setBody(body));
        return this;
    }

    /** How many requests reached this machine's servers, tunnels left out. */
    public int requestCount() {
        return http.getRequestCount() + https.getRequestCount() / 2;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders();
        }
        // A request to a proxy names the whole URL.
        String target = request.getRequestLine().split(" ")[1];
        if (target.startsWith("http")) {
            URI uri = URI.create(target);
            target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        }
        MockResponse page = pages.get(request.getHeader("Host").replaceAll(":\\d+$", "") + target);
        return page != null ? page : new MockResponse().setResponseCode(404);
    }

    @Override
    public void close() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("https.proxyHost");
        http.shutdown();
        https.shutdown();
    }

    private static synchronized SSLSocketFactory serverSocketFactory() throws Exception {
        if (serverSocketFactory == null) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            serverSocketFactory = context.getSocketFactory();
        }
        return serverSocketFactory;
    }
}
