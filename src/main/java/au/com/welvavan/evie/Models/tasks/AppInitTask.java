/*
 * Runs app start-up in the background: it makes sure a local database exists, wiping local data
 * when the installed build changes, then posts the device's versions and identity to the init
 * endpoint and applies the reply. A 200 reply carries SQL commands plus an optional build type,
 * badge patterns and profile, while replies 418, 405 and 406 carry a redirect target kept in
 * redirectTarget. doInBackground returns a status code, and onPostExecute hands it with
 * redirectTarget to the subclass's onInitResult on the UI thread.
 */
package au.com.welvavan.evie.Models.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.SessionStore;
import au.com.welvavan.evie.Models.ErrorHandler;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.DatabaseSync;
import au.com.welvavan.evie.Models.i.ProfileCache;
import au.gov.qld.qfes.cgesdeploy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppInitTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Set in the background only for replies 418 (from storeLink) and 405 or 406 (from
     * newProjectId); it stays null for every other outcome and is read by dispatchResult after the
     * task finishes.
     */
    private String redirectTarget;

    private Context context;

    public AppInitTask(Context context) {
        this.context = context;
    }

    /**
     * Returns the server's reply code, or 201 when no reply arrives but an installed data version
     * above zero exists. A JSONException returns whatever code was last assigned, so a malformed
     * 200 reply still yields 200 after ErrorHandler runs.
     */
    protected Integer initApp(Void... inp) {

        // Default result, kept when the database fails to load, when no reply comes and
        // versions[0] is 0 or less, or when parsing fails before the reply's code is read.
        int responseCode = 500;

        try {
            // Index 0 is the data version and index 2 the language version sent below; -1 at index
            // 0 means no database is available.
            int[] versions = DatabaseSync.getVersions(context);
            SessionStore sessionStore = new SessionStore();
            sessionStore.load(context, DeviceUtils.getProjectId(context));

            /*---------------------------------------------------*/

            // if a new build is detected or no database version is available, reset the local data
            int lastBuild = DeviceUtils.readInt(context, "KEY_LATEST_BUILD");
            // Example: a stored build of 41 and a resource sourceVersion of 42 wipes local data.
            // Versions are read again because the reset changes them, and the new build is stored
            // so the next start skips the reset.
            if (lastBuild != context.getResources().getInteger(R.integer.sourceVersion) || versions[0] == -1) {
                DeviceUtils.resetData(context);
                versions = DatabaseSync.getVersions(context);
                DeviceUtils.putInt(context, "KEY_LATEST_BUILD", context.getResources().getInteger(R.integer.sourceVersion));
            }

            /*---------------------------------------------------*/

            if (versions[0] == -1) {
                // failed to load db - exit
                return responseCode;
            }

            // update the database
            JSONObject requestBody = new JSONObject();
            final String projectId = DeviceUtils.getProjectId(context);
            final String profileId = SessionStore.getProfileId(context, projectId);
            requestBody.put("buildId", context.getString(R.string.buildId));
            requestBody.put("deviceId", DeviceUtils.getDeviceId(context));
            requestBody.put("projectId", projectId);
            requestBody.put("profileId", profileId);
            requestBody.put("dataVersion", versions[0]);
            requestBody.put("language", sessionStore.language);
            requestBody.put("languageVersion", versions[2]);
            requestBody.put("platform", DeviceUtils.getPlatform(context));
            requestBody.put("buildVersion", context.getResources().getInteger(R.integer.sourceVersion));

            // profileLastUpdated is sent only when there is a profile id to look it up by.
            if (DeviceUtils.hasValue(profileId)) {
                requestBody.put("profileLastUpdated", ProfileCache.getLastUpdated(context, profileId));
            }

            JSONObject result = DeviceUtils.postJson(requestBody, ApiEndpoints.initAppUrl);
            if (result != null) {

                // getInt throws if "response" is missing, which reaches the JSONException handler
                // with responseCode still 500.
                responseCode = result.getInt("response");
                if (responseCode == 200) {

                    // sqlCommands is required on a 200 reply; without it the JSONException path
                    // returns 200 and none of the fields below are stored.
                    JSONArray sqlCommands = result.getJSONArray("sqlCommands");

                    // run the updates
                    DatabaseSync.applyCommands(context, sqlCommands);

                    // store the build type
                    if (result.has("buildType")) {
                        int buildType = result.getInt("buildType");
                        // buildType 0 stores 0x01, and 1 or 2 store 0x02; any other value leaves
                        // the stored build type as it was.
                        if (buildType == 0) {
                            DeviceUtils.putInt(context, "KEY_BUILD_TYPE", 0x01);
                        } else if (buildType == 1 || buildType == 2) {
                            DeviceUtils.putInt(context, "KEY_BUILD_TYPE", 0x02);
                        }
                    }

                    // store the badge code patterns that BaseActivity.handleQrCode matches
                    if (result.has("badgeRegexRules")) {
                        // Stored as the array's JSON text, so readers must parse it back into an
                        // array.
                        DeviceUtils.saveString(context, "KEY_BADGE_REGEX_RULES", result.getJSONArray("badgeRegexRules").toString());
                    }

                    // cache the updated profile
                    if (result.has("profileObject") && !result.isNull("profileObject")) {
                        // Errors here are swallowed, so a bad profile object never changes the
                        // returned code or skips the steps that follow.
                        try {
                            JSONObject profileJson = result.getJSONObject("profileObject");
                            String serialized = profileJson.toString();
                            if (!TextUtils.isEmpty(serialized)) {
                                // Saved under the same profile id that was sent in the request.
                                ProfileCache.saveProfile(context, profileId, serialized);
                            }
                        } catch (Exception ex) {
                            // let this go...
                        }
                    }

                } else {

                    // A missing storeLink or newProjectId throws into the JSONException handler,
                    // which still returns this code.
                    switch (responseCode) {

                        case 418:
                            redirectTarget = result.getString("storeLink");
                            break;

                        case 405:
                        case 406:
                            redirectTarget = result.getString("newProjectId");
                            break;
                    }

                }

                // remove the invalid cached profile, if required
                if (result.has("invalidProfile")) {
                    // Only a store that loads is changed, and its token becomes an empty string
                    // rather than null; this runs for any reply code.
                    if (sessionStore.load(context, projectId)) {
                        sessionStore.token = "";
                        sessionStore.save(context);
                    }
                }

                // store the element count for this project
                if (result.has("elements")) {
                    int count = result.getInt("elements");
                    // Kept per project, e.g. project id "p7" writes KEY_PROJECT_ELEMENTS_p7.
                    DeviceUtils.putInt(context, "KEY_PROJECT_ELEMENTS_" + projectId, count);
                }

                // Cleared after any parsed reply, whatever its code, as long as no JSON error came
                // first.
                DeviceUtils.putBoolean(context, "KEY_UPDATES_AVAILABLE", false);

            } else {

                // no response: report 201 if a database version is already installed
                if (versions[0] > 0) {
                    // Lets the caller go on with the installed data; a version of 0 falls through
                    // and returns 500.
                    return 201;
                }
            }

        } catch (JSONException e) {
            Log.i("WELVAVAN", "initApp: " + e.getMessage());
            ErrorHandler.handle(context);
        }

        return responseCode;
    }

    protected void dispatchResult(Integer result) {
        onInitResult(result, redirectTarget);
    }

    public abstract void onInitResult(int statusCode, String message);

    @Override
    protected Integer doInBackground(Void... inp) {
        // Runs on a background thread; onPostExecute then delivers the code on the UI thread.
        return initApp(inp);
    }

    @Override
    protected void onPostExecute(Integer result) {
        dispatchResult(result);
    }

}
