/*
 * Stand-in for the app's backend server: the answer to POST /api/templatemodule.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a submission of a module: when (templateId, moduleId) is a res_module row of the
 * project's data, it is kept in owner.stored under "templatemodule_&lt;projectId&gt;" and the
 * answer is response 200; otherwise 400.
 */
class TemplateModuleAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (!path.equals("/api/templatemodule")) {
            return false;
        }
        String projectId = body.optString("projectId");
        JSONObject project = owner.data.getJSONObject("projects").optJSONObject(projectId);
        int status = 400;
        if (project != null && hasModule(project, body.optInt("templateId"), body.optInt("moduleId"))) {
            status = 200;
            owner.stored.computeIfAbsent("templatemodule_" + projectId, k -> new JSONArray()).put(body);
        }
        RequestHandler.sendJson(exchange, 200, new JSONObject().put("response", status));
        return true;
    }

    /** Whether any version inserts the module (template_id and module_id lead each row). */
    private static boolean hasModule(JSONObject project, int templateId, int moduleId) throws JSONException {
        JSONArray versions = project.optJSONArray("versions");
        for (int v = 0; versions != null && v < versions.length(); v++) {
            JSONObject insert = versions.getJSONObject(v).optJSONObject("insert");
            JSONArray rows = insert == null ? null : insert.optJSONArray("res_module");
            for (int r = 0; rows != null && r < rows.length(); r++) {
                if (rows.getJSONArray(r).getInt(0) == templateId && rows.getJSONArray(r).getInt(1) == moduleId) {
                    return true;
                }
            }
        }
        return false;
    }
}
