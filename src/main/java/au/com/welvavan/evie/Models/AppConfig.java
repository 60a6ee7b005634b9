package au.com.welvavan.evie.Models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;

import au.com.welvavan.evie.Models.i.ProfileCache;
import au.com.welvavan.evie.Models.layout.ModuleIdentity;
import au.gov.qld.qfes.cgesdeploy.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * The process-wide configuration and content store: module values, images, app strings, colours
 * and flags read from the content database, plus the login and profile state and the standard
 * request body. Values are read from the database on each call, so content SQL applied later is
 * seen at once; reset() drops the instance so the login state is read again.
 */
public class AppConfig {

    public static boolean networkEnabled = true;

    /**
     * Guarded by the class lock in getInstance and reset.
     */
    private static AppConfig instance;

    private final Context context;
    private JSONObject profile;
    private int points;

    public boolean loggedIn;
    public String projectId;
    public String profileId;
    public String userId;
    public String storeKey;
    public String keyPrefix;
    public boolean legacyMode;
    public String eventCode;
    public String baseUrl;
    public int feedReloadState;

    private AppConfig(Context context) {
        this.context = context;

        // A server saved on the device wins over the built-in server_url.
        String serverUrl = DeviceUtils.getString(context, "KEY_SERVER_URL");
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = context.getString(R.string.server_url);
        }
        // Sets every ApiEndpoints URL as a side effect, so an instance must exist before those
        // URLs are used.
        ApiEndpoints.setBaseUrl(serverUrl);
        baseUrl = ApiEndpoints.baseUrl;

        projectId = DeviceUtils.getProjectId(context);
        // The project id also serves as the session's store key and the event code.
        storeKey = projectId;
        eventCode = projectId;
        keyPrefix = DeviceUtils.getKeyPrefix(context);

        SessionStore session = new SessionStore();
        session.load(context, storeKey);
        profileId = session.profileId;
        userId = profileId;
        // Logged in means a non-empty saved token; the token is not checked with the server here.
        loggedIn = !TextUtils.isEmpty(session.token);
        if (!TextUtils.isEmpty(profileId)) {
            profile = ProfileCache.getProfile(context, profileId);
        }
    }

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the process-wide instance from holding an activity;
            // the given context is used only when there is none.
            Context app = context.getApplicationContext();
            instance = new AppConfig(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Drops the instance; the next getInstance reads the server setting and session again.
     */
    public static synchronized void reset() {
        // ApiEndpoints keep their URLs until the next instance is built.
        instance = null;
    }

    /**
     * A new body with the device, project, profile and auth identifiers, for callers to add to.
     */
    public static JSONObject buildRequest(Context context) {
        // Uses static lookups, not the instance's fields, so no instance is needed; a null value
        // drops its key, since org.json's put(name, null) removes it.
        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", DeviceUtils.getDeviceId(context));
            body.put("projectId", DeviceUtils.getProjectId(context));
            body.put("profileId", SessionStore.getProfileId(context));
            body.put("authToken", SessionStore.getAuthToken(context));
            body.put("platform", DeviceUtils.getPlatform(context));
            body.put("buildId", context.getString(R.string.buildId));
        } catch (JSONException e) {
            // On failure the fields put so far are still returned.
            Logger.log(e.getMessage());
        }
        return body;
    }

    /**
     * The standard request body as a URL query string, without a leading "?".
     */
    public static String getUrlParameters(Context context) {
        JSONObject body = buildRequest(context);
        StringBuilder query = new StringBuilder();
        Iterator<String> keys = body.keys();
        // Keys come in the JSONObject's iteration order, which is not fixed. E.g.
        // "deviceId=d1&projectId=p1&…"; values are encoded, keys are not.
        while (keys.hasNext()) {
            String key = keys.next();
            if (query.length() > 0) {
                query.append('&');
            }
            try {
                query.append(key).append('=').append(URLEncoder.encode(body.optString(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Logger.log(e.getMessage());
            }
        }
        return query.toString();
    }

    /**
     * First column of the first row, or "" when there is none or the query fails.
     */
    private String queryValue(String sql, String... args) {
        SQLiteDatabase db = null;
        Cursor c = null;
        String value = "";
        try {
            // A connection per query, closed in finally, so each read sees the current content.
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(sql, args);
            // No row and a NULL cell both give "".
            if (c.moveToFirst() && !c.isNull(0)) {
                value = c.getString(0);
            }
        } catch (Exception e) {
            Logger.log("AppConfig: " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return value;
    }

    private static boolean isOn(String value) {
        // Only "1" and "true" in any case are on; null, "", "yes" and "0" are off.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private static int parseInt(String value) {
        try {
            // Trims first, so " 12 " gives 12; null, "", "1.5" and values beyond int range give 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A module value from res_string; "" when absent.
     */
    public String getValue(int templateId, int moduleId, int key) {
        return queryValue("SELECT string_value FROM res_string WHERE module_template_id = ? AND module_id = ? AND string_id = ?",
                Integer.toString(templateId), Integer.toString(moduleId), Integer.toString(key));
    }

    public String getValue(ModuleIdentity ref, int key) {
        return getValue(ref.getTemplateId(), ref.getModuleId(), key);
    }

    /**
     * A module value as an int; 0 when empty or not numeric.
     */
    public int getIntValue(int templateId, int moduleId, int key) {
        return parseInt(getValue(templateId, moduleId, key));
    }

    public int getIntValue(ModuleIdentity ref, int key) {
        return getIntValue(ref.getTemplateId(), ref.getModuleId(), key);
    }

    public boolean hasValue(int templateId, int moduleId, int key) {
        return !TextUtils.isEmpty(getValue(templateId, moduleId, key));
    }

    /**
     * Number of visible child modules of the given template linked under the module.
     */
    public int getCount(int templateId, int moduleId, int childTemplateId) {
        // In SQLite & binds tighter than =, so this reads (flags & 1) = 0: modules with the lowest
        // flag bit set are not counted. The child template id fills two placeholders.
        return parseInt(queryValue("SELECT COUNT(*) FROM res_multilink WHERE parent_template_id = ? AND parent_module_id = ? AND child_template_id = ?"
                        + " AND child_module_id IN (SELECT module_id FROM res_module WHERE template_id = ? AND (flags & 1 = 0))",
                Integer.toString(templateId), Integer.toString(moduleId), Integer.toString(childTemplateId), Integer.toString(childTemplateId)));
    }

    /**
     * The res_image file name of the module's image; "" when absent.
     */
    public String getImageName(int templateId, int moduleId, int imageId) {
        return queryValue("SELECT file_name FROM res_image WHERE template_id = ? AND module_id = ? AND image_id = ?",
                Integer.toString(templateId), Integer.toString(moduleId), Integer.toString(imageId));
    }

    /**
     * Height to width ratio of header images.
     */
    public float getRatio() {
        // Fixed: e.g. a 1080 px wide header is 540 px tall.
        return 0.5f;
    }

    /**
     * A module flag: on when the value is "1" or "true".
     */
    public boolean isEnabled(int templateId, int moduleId, int key) {
        return isOn(getValue(templateId, moduleId, key));
    }

    public boolean isEnabled(ModuleIdentity ref, int key) {
        return isEnabled(ref.getTemplateId(), ref.getModuleId(), key);
    }

    private String getConfig(String type, int id) {
        return queryValue("SELECT config_value FROM res_config WHERE config_type = ? AND config_id = ?",
                type, Integer.toString(id));
    }

    /**
     * A template's layout as JSON (config type "template"); "" when absent.
     */
    public String getTemplateJson(int templateId) {
        return getConfig("template", templateId);
    }

    /**
     * An app or language string by id; "" when absent.
     */
    public String getString(int id) {
        return getConfig("string", id);
    }

    /**
     * A colour by id from "#RRGGBB"; white for 9 (header text) and dark grey otherwise when absent
     * or unreadable.
     */
    public int getColor(int id) {
        String value = getConfig("color", id).trim();
        if (!TextUtils.isEmpty(value)) {
            try {
                // Accepts the value with or without "#", e.g. "336699" or "#336699".
                return Color.parseColor(value.startsWith("#") ? value : "#" + value);
            } catch (IllegalArgumentException e) {
                Logger.log("AppConfig: bad colour " + value);
            }
        }
        return id == 9 ? 0xFFFFFFFF : 0xFF333333;
    }

    /**
     * A feature flag: on when its value is "1" or "true".
     */
    public boolean isFeatureEnabled(int id) {
        return isOn(getConfig("feature", id));
    }

    /**
     * A setting flag: on when its value is "1" or "true".
     */
    public boolean isSet(int id) {
        return isOn(getConfig("setting", id));
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Keeps the profile whose values answer getProfileValue.
     */
    public void loadProfile(JSONObject profile) {
        // Only in memory: reset drops it, and the next instance reloads from ProfileCache.
        this.profile = profile;
    }

    public void savePoints(String points) {
        // Unlike getIntValue, a null or non-numeric value throws NumberFormatException.
        this.points = Integer.parseInt(points);
    }

    /**
     * A value of the loaded profile, e.g. "publicId"; "" when absent.
     */
    public String getProfileValue(String key) {
        return profile == null ? "" : profile.optString(key, "");
    }

    /**
     * The saved name of the current venue; "" when none.
     */
    public String getSavedValue(Context context) {
        return DeviceUtils.getString(context, "KEY_CURRENT_VENUE");
    }
}
