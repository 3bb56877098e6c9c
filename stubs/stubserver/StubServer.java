// Stands in for the content web server and the Tin Can statement server: files of a content folder, folder zips, and a statement store under /tincan/.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * URL layout on http://127.0.0.1:PORT:
 * <ul>
 * <li>/tincan/... : POST and PUT store the body under the request's path and query, GET returns
 * the body last stored there, anything else is 404.</li>
 * <li>/X.zip : the file X.zip of the content folder, or, if there is none, the folder X zipped at
 * request time.</li>
 * <li>any other GET : the file of the content folder at that path; in .xml and .json files
 * "${server}" is replaced by "http://" plus the request's Host header, so absolute URLs
 * work whatever the port.</li>
 * </ul>
 */
public class StubServer {
    public static final String TINCAN_PATH = "/tincan/";
    public static final String SERVER_TOKEN = "${server}";

    private static final Map<String, String> s_statements = new ConcurrentHashMap<>();
    private static HttpServer s_server;
    private static File s_root;

    /** Starts on a free port serving stubs/content (relative to the working directory). */
    public static int start() throws IOException {
        return start(new File("stubs/content"), 0);
    }

    /** Returns the port; a running server is kept as it is. Port 0 takes a free one. */
    public static synchronized int start(File contentRoot, int port) throws IOException {
        if (s_server == null) {
            s_root = contentRoot;
            s_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s_server.createContext("/", StubServer::handle);
            s_server.start();
        }
        return s_server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + s_server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (s_server != null) {
            s_server.stop(0);
            s_server = null;
        }
    }

    /** What the Tin Can endpoint holds: path and query (e.g. "/tincan/statements?statementId=1") to body. */
    public static Map<String, String> statements() {
        return new HashMap<>(s_statements);
    }

    /** Arguments: [port [contentFolder]]. Prints the base URL and the sample items' links. */
    public static void main(String[] args) throws IOException {
        int port = start(new File(args.length > 1 ? args[1] : "stubs/content"), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(baseUrl());
        System.out.println("ismobile://127.0.0.1:" + port + "/static/");
        System.out.println("ismobile://127.0.0.1:" + port + "/dynamic/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.startsWith(TINCAN_PATH)) {
            String key = exchange.getRequestURI().toString();
            if (method.equals("POST") || method.equals("PUT")) {
                s_statements.put(key, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = new byte[0];
            } else if (method.equals("GET") && s_statements.containsKey(key)) {
                body = s_statements.get(key).getBytes(StandardCharsets.UTF_8);
            }
        } else if (method.equals("GET")) {
            body = readFile(path, "http://" + exchange.getRequestHeaders().getFirst("Host"));
        }

        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            String type = URLConnection.guessContentTypeFromName(path);
            if (type != null) {
                exchange.getResponseHeaders().set("Content-Type", type);
            }
            // A known length (never chunked): the app reads Content-Length for its progress.
            exchange.sendResponseHeaders(body.length == 0 ? 204 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] readFile(String path, String server) throws IOException {
        File file = new File(s_root, path);
        if (file.isFile()) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            if (path.endsWith(".xml") || path.endsWith(".json")) {
                bytes = new String(bytes, StandardCharsets.UTF_8).replace(SERVER_TOKEN, server).getBytes(StandardCharsets.UTF_8);
            }
            return bytes;
        }
        File folder = new File(s_root, path.replaceFirst("\\.zip$", ""));
        return path.endsWith(".zip") && folder.isDirectory() ? zip(folder.toPath()) : null;
    }

    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> paths = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) paths.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
