/*
 * Stand-in for the app's backend server: the answer to GET /files/<name> (downloads and .eel
 * content patches).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The named file of the data's "files" (name → text, or for a .eel patch the JSON array of its
 * SQL statements), with its length; 404 for a name the data does not hold.
 */
final class FilesAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body)
            throws IOException, JSONException {
        if (!path.startsWith("/files/")) {
            return false;
        }
        Object file = owner.data.getJSONObject("files").opt(path.substring("/files/".length()));
        if (file == null) {
            RequestHandler.sendJson(exchange, 404, new JSONObject().put("response", 404));
        } else {
            RequestHandler.send(exchange, 200, "application/octet-stream", file.toString().getBytes(StandardCharsets.UTF_8));
        }
        return true;
    }
}
