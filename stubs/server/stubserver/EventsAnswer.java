/*
 * Stand-in for the app's backend server: the answer to GET /api/events/<guid>.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current events of a wayfinding map ("events" {name, space} of the map in the data) as
 * [{EventName, AnchorSpace}], the space being a node's searchName; 404 for an unknown map.
 */
class EventsAnswer implements Answer {

    private static final String PATH = "/api/events/";

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (!path.startsWith(PATH)) {
            return false;
        }
        JSONObject map = owner.data.getJSONObject("wayfinding").optJSONObject(path.substring(PATH.length()));
        if (map == null) {
            RequestHandler.sendJson(exchange, 404, new JSONObject().put("response", 404));
            return true;
        }
        JSONArray events = map.optJSONArray("events");
        JSONArray answer = new JSONArray();
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            answer.put(new JSONObject().put("EventName", event.getString("name")).put("AnchorSpace", event.getString("space")));
        }
        RequestHandler.send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }
}
