/*
 * Stand-in for the app's backend server: the answer to POST /api/accesscode.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the accessCode against the project's "accessCodes" (code → profile id): a known code
 * answers response 200 with that profile (profileId, firstName, lastName, email, profileObject,
 * and firstTime when it is the profile's first log-in from the device) and is kept in
 * owner.stored under "accesscode_&lt;projectId&gt;"; any other code answers 400.
 */
class AccessCodeAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (!path.equals("/api/accesscode")) {
            return false;
        }
        String projectId = body.optString("projectId");
        JSONObject project = owner.data.getJSONObject("projects").optJSONObject(projectId);
        JSONObject codes = project == null ? null : project.optJSONObject("accessCodes");
        JSONObject profiles = project == null ? null : project.optJSONObject("profiles");
        String profileId = codes == null ? "" : codes.optString(body.optString("accessCode"));
        JSONObject profile = profiles == null ? null : profiles.optJSONObject(profileId);
        JSONObject result = new JSONObject();
        if (profile == null) {
            result.put("response", 400);
        } else {
            boolean firstTime = true;
            JSONArray logins = owner.stored.get("accesscode_" + projectId);
            for (int i = 0; logins != null && i < logins.length(); i++) {
                JSONObject login = logins.getJSONObject(i);
                firstTime &= !(profileId.equals(codes.optString(login.optString("accessCode")))
                        && body.optString("deviceId").equals(login.optString("deviceId")));
            }
            result.put("response", 200)
                    .put("firstTime", firstTime)
                    .put("profileId", profileId)
                    .put("firstName", profile.optString("firstName"))
                    .put("lastName", profile.optString("lastName"))
                    .put("email", profile.optString("email"))
                    .put("profileObject", profile);
            owner.stored.computeIfAbsent("accesscode_" + projectId, k -> new JSONArray()).put(body);
        }
        RequestHandler.sendJson(exchange, 200, result);
        return true;
    }
}
