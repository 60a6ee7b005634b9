/*
 * Stand-in for the app's backend server: the answers to POST /api/scans and /api/templatescans.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The modules the asking profile has visited (scans [{templateId, moduleId}]): its rows in the
 * project's "scans" (profile id → [[templateId, moduleId], ...]) and the modules it submitted to
 * /api/templatemodule. /api/templatescans keeps those of the body's templateId.
 */
final class ScansAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body)
            throws IOException, JSONException {
        if (!path.equals("/api/scans") && !path.equals("/api/templatescans")) {
            return false;
        }
        String projectId = body.optString("projectId");
        String profileId = body.optString("profileId");
        JSONObject project = owner.data.getJSONObject("projects").optJSONObject(projectId);
        JSONArray visits = visits(owner, project, projectId, profileId);
        JSONArray scans = new JSONArray();
        for (int i = 0; i < visits.length(); i++) {
            if (path.equals("/api/scans") || visits.getJSONObject(i).getInt("templateId") == body.optInt("templateId")) {
                scans.put(visits.getJSONObject(i));
            }
        }
        RequestHandler.sendJson(exchange, 200, new JSONObject().put("response", project == null ? 404 : 200).put("scans", scans));
        return true;
    }

    /** The profile's visits, [{templateId, moduleId}]: its seeded scans, then its submissions. */
    static JSONArray visits(StubServer owner, JSONObject project, String projectId, String profileId) throws JSONException {
        JSONObject seeded = project == null ? null : project.optJSONObject("scans");
        JSONArray visits = new JSONArray();
        JSONArray rows = seeded == null ? null : seeded.optJSONArray(profileId);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            visits.put(new JSONObject().put("templateId", rows.getJSONArray(i).getInt(0)).put("moduleId", rows.getJSONArray(i).getInt(1)));
        }
        JSONArray submitted = owner.stored.getOrDefault("templatemodule_" + projectId, new JSONArray());
        for (int i = 0; i < submitted.length(); i++) {
            JSONObject post = submitted.getJSONObject(i);
            if (!profileId.isEmpty() && profileId.equals(post.optString("profileId"))) {
                visits.put(new JSONObject().put("templateId", post.getInt("templateId")).put("moduleId", post.getInt("moduleId")));
            }
        }
        return visits;
    }
}
