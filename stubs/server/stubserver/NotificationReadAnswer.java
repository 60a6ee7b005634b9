/*
 * Stand-in for the app's backend server: the answer to POST /api/notificationread.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks a notification read for the device: {notificationId, deviceId, profileId} is kept in
 * owner.stored under "read_&lt;projectId&gt;" (AlertsAnswer reports it) and the answer is response
 * 200; a request without a notification id gets 400.
 */
class NotificationReadAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (!path.equals("/api/notificationread")) {
            return false;
        }
        String notificationId = body.optString("notificationId");
        int status = 400;
        if (!notificationId.isEmpty()) {
            status = 200;
            JSONObject row = new JSONObject().put("notificationId", notificationId)
                    .put("deviceId", body.optString("deviceId")).put("profileId", body.optString("profileId"));
            owner.stored.computeIfAbsent("read_" + body.optString("projectId"), k -> new JSONArray()).put(row);
        }
        RequestHandler.sendJson(exchange, 200, new JSONObject().put("response", status));
        return true;
    }
}
