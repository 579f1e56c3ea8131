// Stand-in for the Birobox data server (HTTP file store reached by data/BiroboxDataAccessor):
// the endpoints get, getbin, get/touchscreen, search, delete, post and post/hrvoslog over a folder
// per key "<taxnum>_<password>". Loopback only. Usage: BiroboxServer <folder> [port]
package si.valrinia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;

public class BiroboxServer {
    static final Charset CP1250 = Charset.forName("Cp1250");
    final Path root;
    final HttpServer server;

    BiroboxServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/data/", this::handle);
        server.start();
    }

    /** Serves the folder (one subfolder per key) on the port (0: a free one). */
    public static BiroboxServer start(Path root, int port) throws IOException {
        return new BiroboxServer(root, port);
    }

    /** The value for the system property birobox.address. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/data/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BiroboxServer s = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Birobox stand-in at " + s.address());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String endpoint = ex.getRequestURI().getPath().substring("/api/data/".length());
            String query = ex.getRequestURI().getRawQuery();
            String key = URLDecoder.decode(query.substring(query.indexOf("key=") + 4), "UTF-8");
            int slash = key.indexOf('/');
            Path folder = root.resolve(slash < 0 ? key : key.substring(0, slash)).normalize();
            String rest = slash < 0 ? "" : key.substring(slash + 1).replaceFirst("^/+", "");
            Path file = folder.resolve(rest).normalize();
            if (!folder.startsWith(root) || !file.startsWith(folder) || folder.equals(root) || !Files.isDirectory(folder)) {
                reply(ex, endpoint.startsWith("post") ? 500 : 200, "The root directory of this key does not exist");
                return;
            }
            switch (endpoint) {
                case "search":
                    boolean all = file.equals(folder);
                    reply(ex, 200, search(all ? folder : file.getParent(), all ? "" : file.getFileName().toString()));
                    break;
                case "post":
                    Files.write(file, body(ex));
                    reply(ex, 200, "Success");
                    break;
                case "post/hrvoslog":
                    if (Files.exists(file)) {
                        reply(ex, 200, "File already exists: " + rest);
                    } else {
                        Files.write(file, body(ex));
                        reply(ex, 200, "Success");
                    }
                    break;
                default:
                    if (!Files.isRegularFile(file)) {
                        reply(ex, 200, "Could not find file " + rest);
                    } else if (endpoint.equals("delete")) {
                        Files.delete(file);
                        reply(ex, 200, "Success");
                    } else if (endpoint.equals("get/touchscreen")) {
                        reply(ex, 200, new String(Files.readAllBytes(file), CP1250));
                    } else if (endpoint.equals("get") || endpoint.equals("getbin")) {
                        reply(ex, 200, Base64.getMimeEncoder().encodeToString(Files.readAllBytes(file)));
                    } else {
                        reply(ex, 404, "Unknown endpoint " + endpoint);
                    }
            }
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e));
        }
    }

    /** JSON array of the names of the files in the folder that contain the pattern. */
    private static String search(Path dir, String pattern) throws IOException {
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.list(dir)) {
            files.filter(Files::isRegularFile).map(p -> p.getFileName().toString())
                    .filter(n -> n.contains(pattern)).sorted().forEach(n -> names.add("\"" + n.replace("\"", "\\\"") + "\""));
        }
        return "[" + String.join(",", names) + "]";
    }

    /** The request body: base64 (with line breaks) of the file bytes. */
    private static byte[] body(HttpExchange ex) throws IOException {
        return Base64.getMimeDecoder().decode(ex.getRequestBody().readAllBytes());
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
