/*
 * Stand-in for the app's backend server: POST /api/comments, the comments of a module or one
 * comment by id.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * With templateId and moduleId: the module's comments, those of the project data ("comments")
 * and then those posted (owner.stored under "comments/project/template/module"). With commentId:
 * that comment and its module, or response 404. Each comment names its author by public id and
 * name, looked up in the project's profiles.
 */
class CommentsAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (!path.equals("/api/comments")) {
            return false;
        }
        JSONObject project = owner.data.getJSONObject("projects").optJSONObject(body.optString("projectId"));
        JSONObject result = new JSONObject();
        if (project == null) {
            result.put("response", 404);
        } else if (body.has("commentId")) {
            JSONObject comment = find(owner, project, body.optString("projectId"), body.getString("commentId"));
            if (comment == null) {
                result.put("response", 404);
            } else {
                result.put("response", 200)
                        .put("templateId", comment.getInt("templateId"))
                        .put("moduleId", comment.getInt("moduleId"))
                        .put("comments", new JSONArray().put(comment));
            }
        } else {
            result.put("response", 200).put("comments", comments(owner, project, body.optString("projectId"),
                    body.optInt("templateId"), body.optInt("moduleId")));
        }
        RequestHandler.sendJson(exchange, 200, result);
        return true;
    }

    /** The key under which the comments posted to a module are stored. */
    static String key(String projectId, int templateId, int moduleId) {
        return "comments/" + projectId + "/" + templateId + "/" + moduleId;
    }

    /** The module's comments as the app gets them, oldest first. */
    static JSONArray comments(StubServer owner, JSONObject project, String projectId, int templateId, int moduleId) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray all = all(owner, project, projectId);
        for (int i = 0; i < all.length(); i++) {
            JSONObject raw = all.getJSONObject(i);
            if (raw.getInt("templateId") == templateId && raw.getInt("moduleId") == moduleId) {
                result.put(toApp(project, raw));
            }
        }
        return result;
    }

    /** The comment with the id as the app gets it, or null. */
    private static JSONObject find(StubServer owner, JSONObject project, String projectId, String commentId) throws JSONException {
        JSONArray all = all(owner, project, projectId);
        for (int i = 0; i < all.length(); i++) {
            if (commentId.equals(all.getJSONObject(i).getString("commentId"))) {
                return toApp(project, all.getJSONObject(i));
            }
        }
        return null;
    }

    /** Every comment of the project as kept: the data's, then the posted ones. */
    static JSONArray all(StubServer owner, JSONObject project, String projectId) throws JSONException {
        JSONArray all = new JSONArray();
        JSONArray data = project.optJSONArray("comments");
        for (int i = 0; data != null && i < data.length(); i++) {
            all.put(data.getJSONObject(i));
        }
        String prefix = "comments/" + projectId + "/";
        for (String key : owner.stored.keySet()) {
            if (key.startsWith(prefix)) {
                JSONArray posted = owner.stored.get(key);
                for (int i = 0; i < posted.length(); i++) {
                    all.put(posted.getJSONObject(i));
                }
            }
        }
        return all;
    }

    /**
     * A kept comment (its author by private profile id, "author") as the app gets it: the
     * author's public id as profileId and full name as profileName.
     */
    static JSONObject toApp(JSONObject project, JSONObject raw) throws JSONException {
        JSONObject profiles = project.optJSONObject("profiles");
        JSONObject author = profiles == null ? null : profiles.optJSONObject(raw.getString("author"));
        return new JSONObject()
                .put("commentId", raw.getString("commentId"))
                .put("templateId", raw.getInt("templateId"))
                .put("moduleId", raw.getInt("moduleId"))
                .put("profileId", author == null ? "" : author.getString("publicId"))
                .put("profileName", author == null ? "" : author.getString("firstName") + " " + author.getString("lastName"))
                .put("comment", raw.getString("comment"))
                .put("created", raw.getString("created"));
    }
}
