/*
 * Stand-in for the app's backend server: the answer to GET /projects/<id>/gallery/ and its images.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A project's gallery ("gallery" [{location}] of the project in the data; none when absent): the
 * list at /projects/&lt;id&gt;/gallery/, and below it a placeholder image for each listed location
 * and a smaller one for its "t_" thumbnail; 404 for an unknown project or an unlisted image.
 */
class GalleryAnswer implements Answer {

    private static final Pattern PATH = Pattern.compile("/projects/([^/]+)/gallery/(.*)");

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        Matcher matcher = PATH.matcher(path);
        if (!matcher.matches()) {
            return false;
        }
        JSONObject project = owner.data.getJSONObject("projects").optJSONObject(matcher.group(1));
        JSONArray media = project == null ? null : project.optJSONArray("gallery");
        String name = matcher.group(2);
        if (project != null && name.isEmpty()) {
            String list = media == null ? "[]" : media.toString();
            RequestHandler.send(exchange, 200, "application/json; charset=utf-8", list.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        for (int i = 0; media != null && i < media.length(); i++) {
            String location = media.getJSONObject(i).getString("location");
            if (name.equals(location) || name.equals("t_" + location)) {
                boolean thumbnail = !name.equals(location);
                RequestHandler.send(exchange, 200, "image/png", thumbnail ? PlaceholderImage.png(96, 96) : PlaceholderImage.png(640, 480));
                return true;
            }
        }
        RequestHandler.sendJson(exchange, 404, new JSONObject().put("response", 404));
        return true;
    }
}
