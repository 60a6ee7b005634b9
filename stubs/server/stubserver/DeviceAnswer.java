/*
 * Stand-in for the app's backend server: the answer to POST /api/device.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the device registration (deviceId, deviceType, profileId) that the app sends before a
 * logout or project switch in owner.stored under "device_&lt;projectId&gt;" and answers response
 * 200; an unknown project gets 404.
 */
class DeviceAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (!path.equals("/api/device")) {
            return false;
        }
        String projectId = body.optString("projectId");
        int status = 404;
        if (owner.data.getJSONObject("projects").has(projectId)) {
            status = 200;
            JSONObject row = new JSONObject().put("deviceId", body.optString("deviceId"))
                    .put("deviceType", body.opt("deviceType")).put("profileId", body.optString("profileId"));
            owner.stored.computeIfAbsent("device_" + projectId, k -> new JSONArray()).put(row);
        }
        RequestHandler.sendJson(exchange, 200, new JSONObject().put("response", status));
        return true;
    }
}
