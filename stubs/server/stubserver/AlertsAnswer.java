/*
 * Stand-in for the app's backend server: the answer to POST /api/alerts.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the project's "alerts" ({notificationid, message}) as {count, items}, newest first, each
 * item with "read" set when the device has marked it read (NotificationReadAnswer). An unknown
 * project has no alerts.
 */
class AlertsAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (!path.equals("/api/alerts")) {
            return false;
        }
        String projectId = body.optString("projectId");
        JSONObject project = owner.data.getJSONObject("projects").optJSONObject(projectId);
        JSONArray alerts = project == null ? null : project.optJSONArray("alerts");
        JSONArray read = owner.stored.get("read_" + projectId);
        JSONArray items = new JSONArray();
        for (int i = alerts == null ? -1 : alerts.length() - 1; i >= 0; i--) {
            JSONObject item = new JSONObject(alerts.getJSONObject(i).toString());
            items.put(item.put("read", isRead(read, item.getInt("notificationid"), body.optString("deviceId"))));
        }
        RequestHandler.sendJson(exchange, 200, new JSONObject().put("count", items.length()).put("items", items));
        return true;
    }

    private static boolean isRead(JSONArray read, int notificationId, String deviceId) {
        for (int i = 0; read != null && i < read.length(); i++) {
            JSONObject row = read.optJSONObject(i);
            if (row != null && row.optString("notificationId").equals(String.valueOf(notificationId))
                    && row.optString("deviceId").equals(deviceId)) {
                return true;
            }
        }
        return false;
    }
}
