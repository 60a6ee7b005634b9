/*
 * Stand-in for the app's backend server: the answer to POST /api/badge.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks the badgeRefCode up in the project's "badges" (code → {title, message}): a known badge
 * answers response 200 with its title and message and is kept in owner.stored under
 * "badge_&lt;projectId&gt;"; any other code answers 400.
 */
class BadgeAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (!path.equals("/api/badge")) {
            return false;
        }
        String projectId = body.optString("projectId");
        JSONObject project = owner.data.getJSONObject("projects").optJSONObject(projectId);
        JSONObject badges = project == null ? null : project.optJSONObject("badges");
        JSONObject badge = badges == null ? null : badges.optJSONObject(body.optString("badgeRefCode"));
        JSONObject result = new JSONObject();
        if (badge == null) {
            result.put("response", 400);
        } else {
            result.put("response", 200).put("title", badge.getString("title")).put("message", badge.getString("message"));
            owner.stored.computeIfAbsent("badge_" + projectId, k -> new JSONArray()).put(body);
        }
        RequestHandler.sendJson(exchange, 200, result);
        return true;
    }
}
