/*
 * Stand-in for the app's backend server: routes each request to its answer.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes each request to the first of ANSWERS that takes it, else to POST /api/init, GET
 * /Editor/DownloadData/&lt;guid&gt;, /images/&lt;name&gt; and /Assets/&lt;guid&gt;/&lt;file&gt;;
 * anything else gets 404.
 */
class RequestHandler implements HttpHandler {

    private static final String MAP_PATH = "/Editor/DownloadData/";

    /** The other endpoints, a class each; the first that takes the path answers it. */
    private static final Answer[] ANSWERS = {
        new AccessCodeAnswer(),
        new BadgeAnswer(),
        new KioskAnswer(),
        new DeviceAnswer(),
        new NotificationReadAnswer(),
        new TemplateModuleAnswer(),
        new AlertsAnswer(),
        new MessagesAnswer(),
        new PushRegisterAnswer(),
        new CommentsAnswer(),
        new CommentPostAnswer(),
        new FeedAnswer(),
        new EventsAnswer(),
        new SessionAnswer(),
        new ModulePageAnswer(),
        new GalleryAnswer(),
        new TweetsAnswer(),
        new PointsAnswer(),
        new ScansAnswer(),
        new WebPageAnswer(),
        new FilesAnswer(),
        new ForecastAnswer(),
        new ReportAnswer(),
    };

    private final StubServer owner;

    RequestHandler(StubServer owner) {
        this.owner = owner;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            String text = new String(bytes, StandardCharsets.UTF_8);
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : text.trim().startsWith("{") ? new JSONObject(text)
                    : new JSONObject().put("text", new String(bytes, StandardCharsets.ISO_8859_1));
            owner.record(path, body);
            for (Answer answer : ANSWERS) {
                if (answer.answer(owner, exchange, path, body)) {
                    return;
                }
            }

            if (path.equals("/api/init")) {
                sendJson(exchange, 200, InitAnswer.answer(owner.data, body, owner.getBaseUrl()));
            } else if (path.startsWith(MAP_PATH)) {
                JSONObject map = owner.data.getJSONObject("wayfinding").optJSONObject(path.substring(MAP_PATH.length()));
                sendJson(exchange, map == null ? 404 : 200, map == null ? notFound() : map);
            } else if (path.startsWith("/images/") || path.startsWith("/Assets/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                JSONObject floor = findFloor(name);
                byte[] png = floor == null ? PlaceholderImage.png(64, 64)
                        : PlaceholderImage.png(floor.getInt("width"), floor.getInt("height"));
                send(exchange, 200, "image/png", png);
            } else {
                sendJson(exchange, 404, notFound());
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The floor of any wayfinding map whose image is the named file, or null. */
    private JSONObject findFloor(String name) throws JSONException {
        JSONObject maps = owner.data.getJSONObject("wayfinding");
        for (Iterator<String> guids = maps.keys(); guids.hasNext(); ) {
            JSONArray floors = maps.getJSONObject(guids.next()).getJSONArray("maps");
            for (int i = 0; i < floors.length(); i++) {
                if (name.equals(floors.getJSONObject(i).optString("imageName"))) {
                    return floors.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static JSONObject notFound() throws JSONException {
        return new JSONObject().put("response", 404);
    }

    static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
