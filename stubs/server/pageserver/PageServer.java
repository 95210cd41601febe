// Stand-in for the site's web server, which can't be reached here: an HTTP server on 127.0.0.1 that
// serves the files of one folder by their path (404 for a missing one), and the one setting that
// sends every https URL the app opens (Volley's and Glide's) to it, same path. It holds no pages of
// its own: a test or a run writes them into the folder.
package pageserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

public final class PageServer {

    private PageServer() {
    }

    /**
     * Starts the server once per JVM (Robolectric loads this class afresh in each sandbox, so the
     * guard is a System property) and returns the folder it serves.
     */
    public static synchronized File start() throws IOException {
        if (System.getProperty("pageserver.root") == null) {
            final File root = Files.createTempDirectory("pages").toFile();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                File file = new File(root, exchange.getRequestURI().getPath());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            final int port = server.getAddress().getPort();
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                }
            });
            System.setProperty("pageserver.root", root.getPath());
        }
        return new File(System.getProperty("pageserver.root"));
    }
}
