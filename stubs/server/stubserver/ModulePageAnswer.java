/*
 * Stand-in for the app's backend server: a module page's POST /api/status (its visit, comments
 * and interactive session) and /api/hit (a sponsor banner's tap).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The status answers what it is asked (checkScans, checkComments, checkInteractiveSession) for
 * the module: visited when the asking profile's visits (ScansAnswer.visits) hold it, its
 * comments' count and latest time, and the status of the interactive session of a session module
 * (template 22, session id = module id). Hits are kept under "hits/&lt;projectId&gt;". An unknown
 * project answers response 404.
 */
class ModulePageAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (!path.equals("/api/status") && !path.equals("/api/hit")) {
            return false;
        }
        String projectId = body.optString("projectId");
        JSONObject project = owner.data.getJSONObject("projects").optJSONObject(projectId);
        JSONObject result = new JSONObject().put("response", project == null ? 404 : 200);
        int templateId = body.optInt("templateId");
        int moduleId = body.optInt("moduleId");
        if (project != null && path.equals("/api/hit")) {
            owner.stored.computeIfAbsent("hits/" + projectId, k -> new JSONArray()).put(body);
        } else if (project != null) {
            if (body.optBoolean("checkScans")) {
                JSONArray scans = ScansAnswer.visits(owner, project, projectId, body.optString("profileId"));
                boolean visited = false;
                for (int i = 0; i < scans.length(); i++) {
                    JSONObject scan = scans.getJSONObject(i);
                    visited |= scan.getInt("templateId") == templateId && scan.getInt("moduleId") == moduleId;
                }
                result.put("visited", visited);
            }
            if (body.optBoolean("checkComments")) {
                JSONArray comments = CommentsAnswer.comments(owner, project, projectId, templateId, moduleId);
                String latest = "";
                for (int i = 0; i < comments.length(); i++) {
                    String created = comments.getJSONObject(i).getString("created");
                    latest = created.compareTo(latest) > 0 ? created : latest;
                }
                result.put("numComments", comments.length()).put("latestCommentTime", latest);
            }
            JSONObject sessions = project.optJSONObject("sessions");
            JSONObject session = sessions == null || templateId != 22 ? null : sessions.optJSONObject(Integer.toString(moduleId));
            if (body.optBoolean("checkInteractiveSession") && session != null) {
                result.put("interactiveSessionStatus", session.getInt("status"));
            }
        }
        RequestHandler.sendJson(exchange, 200, result);
        return true;
    }
}
