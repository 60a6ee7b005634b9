package au.com.welvavan.evie.Models;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The persisted login session of one project, kept as JSON in the preference
 * {@code "KEY_SESSION_" + key}. A non-empty token means logged in. The server gives no token, so a
 * session saved with a profile id and no token of its own takes the profile id as its token: saving
 * the login from an access code logs the user in, while a token set to "" on purpose (an invalid
 * profile) stays logged out.
 */
public class SessionStore {

    private String key;
    /**
     * The profile id at load time, which tells a token derived from it apart from one set
     * explicitly.
     */
    private String loadedProfileId;

    public String profileId = "";
    public String firstName = "";
    public String lastName = "";
    public String email = "";
    public String language = "";
    public String token;

    /**
     * Reads the session stored under the key, which later saves use. Returns false, leaving the
     * fields as they were, when nothing is stored.
     */
    public boolean load(Context context, String key) {
        // Kept even when nothing is stored, so a later save writes under this key.
        this.key = key;
        String stored = DeviceUtils.getString(context, "KEY_SESSION_" + key);
        if (TextUtils.isEmpty(stored)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(stored);
            profileId = json.optString("profileId", "");
            firstName = json.optString("firstName", "");
            lastName = json.optString("lastName", "");
            email = json.optString("email", "");
            language = json.optString("language", "");
            loadedProfileId = profileId;
            String storedToken = json.optString("token", "");
            // A stored "" comes back as null, so the next save derives the token from the profile
            // id again.
            token = storedToken.isEmpty() ? null : storedToken;
            return true;
        } catch (JSONException e) {
            Logger.log(e.getMessage());
            return false;
        }
    }

    /**
     * Stores the session under the key last loaded, or under the current project id.
     */
    public void save(Context context) {
        // Only when load was never called on this instance.
        if (key == null) {
            key = DeviceUtils.getProjectId(context);
        }
        // A token taken from the loaded profile id follows a new profile id.
        if (token == null || token.equals(loadedProfileId)) {
            token = TextUtils.isEmpty(profileId) ? null : profileId;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("profileId", profileId);
            json.put("firstName", firstName);
            json.put("lastName", lastName);
            json.put("email", email);
            json.put("language", language);
            // A null token is written as "", which load reads back as null.
            json.put("token", token == null ? "" : token);
        } catch (JSONException e) {
            Logger.log(e.getMessage());
        }
        DeviceUtils.saveString(context, "KEY_SESSION_" + key, json.toString());
    }

    /**
     * The session of the current project, or null when none is stored.
     */
    public static SessionStore getUserSession(Context context) {
        SessionStore session = new SessionStore();
        return session.load(context, DeviceUtils.getProjectId(context)) ? session : null;
    }

    /**
     * The current project's auth token; "" when logged out.
     */
    public static String getAuthToken(Context context) {
        SessionStore session = getUserSession(context);
        return session == null || session.token == null ? "" : session.token;
    }

    public static String getProfileId(Context context) {
        return getProfileId(context, DeviceUtils.getProjectId(context));
    }

    /**
     * The stored profile id of the project; "" when none.
     */
    public static String getProfileId(Context context, String projectId) {
        SessionStore session = new SessionStore();
        // Whether anything was stored is ignored; with nothing stored profileId stays at its
        // default "".
        session.load(context, projectId);
        return session.profileId == null ? "" : session.profileId;
    }
}
