/*
 * Stand-in for the app's backend server: POST /api/comments/post, a new comment on a module.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the comment (templateId, moduleId, comment) of a known profile in owner.stored under the
 * module's key, dated now in GMT, and answers it as the app shows it. An unknown profile gets
 * response 401, an empty comment 400.
 */
class CommentPostAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (!path.equals("/api/comments/post")) {
            return false;
        }
        String projectId = body.optString("projectId");
        JSONObject project = owner.data.getJSONObject("projects").optJSONObject(projectId);
        JSONObject profiles = project == null ? null : project.optJSONObject("profiles");
        String profileId = body.optString("profileId");
        String text = body.optString("comment").trim();
        JSONObject result = new JSONObject();
        if (profiles == null || profileId.isEmpty() || !profiles.has(profileId)) {
            result.put("response", 401);
        } else if (text.isEmpty()) {
            result.put("response", 400);
        } else {
            int templateId = body.getInt("templateId");
            int moduleId = body.getInt("moduleId");
            JSONArray posted = owner.stored.computeIfAbsent(CommentsAnswer.key(projectId, templateId, moduleId), k -> new JSONArray());
            JSONObject raw = new JSONObject()
                    .put("templateId", templateId)
                    .put("moduleId", moduleId)
                    .put("author", profileId)
                    .put("comment", text)
                    .put("created", FeedAnswer.now());
            synchronized (posted) {
                raw.put("commentId", projectId + "-" + templateId + "-" + moduleId + "-" + (posted.length() + 1));
                posted.put(raw);
            }
            result.put("response", 200).put("comment", CommentsAnswer.toApp(project, raw));
        }
        RequestHandler.sendJson(exchange, 200, result);
        return true;
    }
}
