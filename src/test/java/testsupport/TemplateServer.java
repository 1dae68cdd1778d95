package testsupport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Answers the engine's reading-template detail requests (placeholder host readerapp.example) with
 * src/test/resources/readingplan/template_ID.json; every other http(s) host is refused.
 * Installed once per JVM.
 */
public final class TemplateServer {
    static final String HOST = "www.readerapp.example";
    private static boolean installed;

    private TemplateServer() { }

    public static synchronized void install() {
        if (installed) return;
        URL.setURLStreamHandlerFactory(protocol ->
                "http".equals(protocol) || "https".equals(protocol) ? new Handler() : null);
        installed = true;
    }

    static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!HOST.equals(url.getHost()))
                throw new IOException("refused: " + url.getHost());
            return new Connection(url);
        }
    }

    static final class Connection extends HttpURLConnection {
        private byte[] body;

        Connection(URL url) { super(url); }

        @Override
        public void connect() throws IOException {
            if (connected) return;
            String query = url.getQuery() == null ? "" : url.getQuery();
            String id = query.replaceAll(".*template_id=(\\d+).*", "$1");
            InputStream in = query.contains("type=template_details")
                    ? TemplateServer.class.getResourceAsStream("/readingplan/template_" + id + ".json") : null;
            if (in == null) {
                responseCode = HTTP_NOT_FOUND;
                body = new byte[0];
            } else {
                responseCode = HTTP_OK;
                try (InputStream data = in) { body = data.readAllBytes(); }
            }
            connected = true;
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            if (responseCode != HTTP_OK) throw new java.io.FileNotFoundException(url.toString());
            return new ByteArrayInputStream(body);
        }

        @Override
        public java.io.OutputStream getOutputStream() {
            return new java.io.ByteArrayOutputStream(); // the request's form body is not needed
        }

        @Override
        public String getContentType() { return "application/json"; }

        @Override
        public void disconnect() { }

        @Override
        public boolean usingProxy() { return false; }
    }
}
