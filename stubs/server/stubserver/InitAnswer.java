/*
 * Stand-in for the app's backend server: the answer to POST /api/init.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Computes the init answer from the project data and the request: the redirect and upgrade codes,
 * or 200 with the SQL of every data version newer than the client's, the build type, the badge
 * code patterns, the module count and the profile. "{server}" in a text value stands for this
 * server's base URL (the data cannot know its port), as in the events URL of config (11,1,6).
 */
final class InitAnswer {

    private static final String SERVER = "{server}";

    private InitAnswer() {
    }

    static JSONObject answer(JSONObject data, JSONObject request, String serverUrl) throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject project = data.getJSONObject("projects").optJSONObject(request.optString("projectId"));
        if (project == null) {
            return result.put("response", 404);
        }
        if (project.has("movedTo")) {
            return result.put("response", 405).put("newProjectId", project.getString("movedTo"));
        }
        if (project.optBoolean("closed")) {
            return result.put("response", 406).put("newProjectId", project.getString("newProjectId"));
        }
        JSONArray versions = project.getJSONArray("versions");
        result.put("elements", countModules(versions));
        if (request.optInt("buildVersion") < project.optInt("minBuild")) {
            return result.put("response", 418).put("storeLink", project.getString("storeLink"));
        }
        result.put("response", 200);
        result.put("buildType", project.optInt("buildType"));
        JSONArray sql = sqlSince(versions, data.getJSONObject("columns"), request.optInt("dataVersion"));
        for (int i = 0; i < sql.length(); i++) {
            sql.put(i, sql.getString(i).replace(SERVER, serverUrl));
        }
        result.put("sqlCommands", sql);
        result.put("badgeRegexRules", project.optJSONArray("badgeRegexRules"));

        String profileId = request.optString("profileId");
        JSONObject profiles = project.optJSONObject("profiles");
        JSONObject profile = profiles == null ? null : profiles.optJSONObject(profileId);
        if (profile != null) {
            // "yyyy-MM-dd HH:mm:ss" strings compare in time order.
            if (profile.getString("lastUpdated").compareTo(request.optString("profileLastUpdated")) > 0) {
                result.put("profileObject", profile);
            }
        } else if (!profileId.isEmpty()) {
            result.put("invalidProfile", true);
        }
        return result;
    }

    /**
     * The deletes and inserts of each version after clientVersion, in data order, then the new
     * data version (key 0) and, when those versions changed language strings, the language
     * version (key 2). Empty when the client is current.
     */
    private static JSONArray sqlSince(JSONArray versions, JSONObject columns, int clientVersion) throws JSONException {
        JSONArray sql = new JSONArray();
        int dataVersion = 0;
        int languageVersion = 0;
        for (int i = 0; i < versions.length(); i++) {
            JSONObject version = versions.getJSONObject(i);
            int number = version.getInt("version");
            if (number <= clientVersion) {
                continue;
            }
            boolean strings = addStatements(sql, version.optJSONObject("delete"), columns, true);
            strings |= addStatements(sql, version.optJSONObject("insert"), columns, false);
            dataVersion = number;
            if (strings) {
                languageVersion = number;
            }
        }
        if (dataVersion > 0) {
            sql.put("REPLACE INTO res_version (version_key, version_value) VALUES (0, " + dataVersion + ")");
        }
        if (languageVersion > 0) {
            sql.put("REPLACE INTO res_version (version_key, version_value) VALUES (2, " + languageVersion + ")");
        }
        return sql;
    }

    /**
     * Appends a DELETE (rows name the leading columns) or an INSERT per row of each table; true
     * when a res_config 'string' row (a language string) was among them.
     */
    private static boolean addStatements(JSONArray sql, JSONObject tables, JSONObject columns, boolean delete)
            throws JSONException {
        boolean strings = false;
        if (tables == null) {
            return false;
        }
        JSONArray names = tables.names();
        for (int t = 0; names != null && t < names.length(); t++) {
            String table = names.getString(t);
            JSONArray cols = columns.getJSONArray(table);
            JSONArray rows = tables.getJSONArray(table);
            for (int r = 0; r < rows.length(); r++) {
                JSONArray row = rows.getJSONArray(r);
                StringBuilder s = new StringBuilder(delete ? "DELETE FROM " : "INSERT INTO ").append(table);
                if (delete) {
                    for (int c = 0; c < row.length(); c++) {
                        s.append(c == 0 ? " WHERE " : " AND ").append(cols.getString(c)).append(" = ").append(literal(row.get(c)));
                    }
                } else {
                    StringBuilder values = new StringBuilder();
                    for (int c = 0; c < row.length(); c++) {
                        s.append(c == 0 ? " (" : ", ").append(cols.getString(c));
                        values.append(c == 0 ? "" : ", ").append(literal(row.get(c)));
                    }
                    s.append(") VALUES (").append(values).append(")");
                }
                sql.put(s.toString());
                strings |= table.equals("res_config") && "string".equals(row.opt(0));
            }
        }
        return strings;
    }

    /** Numbers as they are, text single-quoted with inner quotes doubled. */
    private static String literal(Object value) {
        if (value == JSONObject.NULL) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    /** Modules inserted minus modules deleted over all versions. */
    private static int countModules(JSONArray versions) throws JSONException {
        int count = 0;
        for (int i = 0; i < versions.length(); i++) {
            JSONObject version = versions.getJSONObject(i);
            count += rowCount(version.optJSONObject("insert")) - rowCount(version.optJSONObject("delete"));
        }
        return count;
    }

    private static int rowCount(JSONObject tables) {
        JSONArray rows = tables == null ? null : tables.optJSONArray("res_module");
        return rows == null ? 0 : rows.length();
    }
}
