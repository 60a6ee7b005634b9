/*
 * Stand-in for the app's backend server: the answer to POST /api/push/register.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the device's push token for its project in owner.stored under "push_&lt;projectId&gt;"
 * (one row per device, {deviceId, registrationId, deviceType, profileId}; a new token replaces the
 * device's row) and answers 200. An unknown project gets 404, a request without a device id or
 * token 400.
 */
class PushRegisterAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (!path.equals("/api/push/register")) {
            return false;
        }
        String projectId = body.optString("projectId");
        String deviceId = body.optString("deviceId");
        String token = body.optString("registrationId");
        int status;
        if (!owner.data.getJSONObject("projects").has(projectId)) {
            status = 404;
        } else if (deviceId.isEmpty() || token.isEmpty()) {
            status = 400;
        } else {
            status = 200;
            JSONObject row = new JSONObject().put("deviceId", deviceId).put("registrationId", token)
                    .put("deviceType", body.optString("deviceType")).put("profileId", body.optString("profileId"));
            owner.stored.compute("push_" + projectId, (key, rows) -> replaceRow(rows, row));
        }
        RequestHandler.sendJson(exchange, status, new JSONObject().put("response", status));
        return true;
    }

    /** The rows without the device's old row, plus the new row. */
    private static JSONArray replaceRow(JSONArray rows, JSONObject row) {
        JSONArray result = new JSONArray();
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject old = rows.optJSONObject(i);
                if (old != null && !old.optString("deviceId").equals(row.optString("deviceId"))) {
                    result.put(old);
                }
            }
        }
        return result.put(row);
    }
}
