/*
 * Stand-in for the app's backend server: the answer to POST /api/kiosk.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a profile in at a kiosk: when publicKioskId is one of the project's "kiosks"
 * (id → {name}) and profileId a known profile, the check-in is kept in owner.stored under
 * "kiosk_&lt;projectId&gt;" and the answer is response 200 with a title and a message naming the
 * person and the kiosk; otherwise 400.
 */
class KioskAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (!path.equals("/api/kiosk")) {
            return false;
        }
        String projectId = body.optString("projectId");
        JSONObject project = owner.data.getJSONObject("projects").optJSONObject(projectId);
        JSONObject kiosks = project == null ? null : project.optJSONObject("kiosks");
        JSONObject profiles = project == null ? null : project.optJSONObject("profiles");
        JSONObject kiosk = kiosks == null ? null : kiosks.optJSONObject(body.optString("publicKioskId"));
        JSONObject profile = profiles == null ? null : profiles.optJSONObject(body.optString("profileId"));
        JSONObject result = new JSONObject();
        if (kiosk == null || profile == null) {
            result.put("response", 400);
        } else {
            result.put("response", 200)
                    .put("title", "Checked in")
                    .put("message", profile.getString("firstName") + ", you are checked in at " + kiosk.getString("name") + ".");
            owner.stored.computeIfAbsent("kiosk_" + projectId, k -> new JSONArray()).put(body);
        }
        RequestHandler.sendJson(exchange, 200, result);
        return true;
    }
}
