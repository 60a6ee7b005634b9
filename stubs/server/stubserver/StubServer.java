/*
 * Stand-in for the app's backend server: a small HTTP server (JDK com.sun.net.httpserver) that
 * answers the app's requests from stubs/server/project.json and what the app has posted.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend server. Every answer is computed from the project data file and
 * the request; the last request body of each path is kept for tests.
 */
public class StubServer {

    /** The data file, relative to the project root (the tests' working directory). */
    public static final String DEFAULT_DATA = "stubs/server/project.json";

    final JSONObject data;
    private final int requestedPort;
    private final Map<String, JSONObject> lastRequests = new ConcurrentHashMap<>();
    /** What the app has posted (comments, messages, ...), by a key each endpoint chooses. */
    final Map<String, JSONArray> stored = new ConcurrentHashMap<>();
    private HttpServer server;

    public StubServer(int port) {
        this(port, DEFAULT_DATA);
    }

    public StubServer(int port, String dataPath) {
        this.requestedPort = port;
        this.data = loadData(dataPath);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", requestedPort), 0);
        server.createContext("/", new RequestHandler(this));
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    /** The last body sent to the path (e.g. "/api/init"); an empty object for a GET; null if none. */
    public JSONObject lastRequest(String path) {
        return lastRequests.get(path);
    }

    void record(String path, JSONObject body) {
        lastRequests.put(path, body);
    }

    /** Reads the file, or else the classpath resource of the same file name. */
    private static JSONObject loadData(String dataPath) {
        try {
            Path path = Paths.get(dataPath);
            byte[] bytes;
            if (Files.exists(path)) {
                bytes = Files.readAllBytes(path);
            } else {
                try (InputStream in = StubServer.class.getResourceAsStream("/" + path.getFileName())) {
                    if (in == null) {
                        throw new IOException("No project data at " + path.toAbsolutePath());
                    }
                    bytes = in.readAllBytes();
                }
            }
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read project data " + dataPath, e);
        }
    }

    /** Starts the server on args[0] (default 8089) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        stub.start();
        System.out.println(stub.getBaseUrl());
    }
}
