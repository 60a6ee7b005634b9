/*
 * Fetches the scans of a single template in the background and marks the scanned modules as
 * visited, updating the caller's status map in place and saving the changed statuses.
 * onScansUpdated runs on the UI thread only when something was saved; otherwise nothing is called.
 */
package au.com.welvavan.evie.Models.tasks;

import android.content.Context;
import android.os.AsyncTask;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.layout.ModuleStatus;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ScanTemplateTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private int templateId;
    /**
     * Keyed by module id for this template; existing entries are changed from the background
     * thread, while newly created statuses are saved but not added to the map.
     */
    private HashMap<Integer, ModuleStatus> statuses;

    public ScanTemplateTask(Context context, HashMap<Integer, ModuleStatus> statuses, int templateId) {
        this.context = context;
        this.statuses = statuses;
        this.templateId = templateId;
    }

    protected Boolean fetchScans(Void... inp) {

        JSONObject json;

        try {

            // set payload and execute
            JSONObject payload = AppConfig.buildRequest(context);
            payload.put("templateId", templateId);
            json = DeviceUtils.postJson(payload, ApiEndpoints.templateScansUrl);

            if (json != null) {
                // Only a reply whose response is 200 is applied; any other code returns false.
                if (json.getInt("response") == 200) {
                    JSONArray scans = json.getJSONArray("scans");
                    ArrayList<ModuleStatus> updatedStates = new ArrayList<ModuleStatus>();
                    int i;
                    for (i=0; i<scans.length(); i++) {
                        int moduleId = scans.getJSONObject(i).getInt("moduleId");
                        // Example: the map holds module 5 unvisited and module 6 visited; scans
                        // for 5, 6 and 9 save 5, now visited, and a new status for 9, and skip 6.
                        if (statuses.containsKey(moduleId)) {
                            ModuleStatus status = statuses.get(moduleId);
                            if (!status.visited) {
                                status.visited = true;
                                updatedStates.add(status);
                            }
                        } else {
                            ModuleStatus status = new ModuleStatus();
                            status.templateId = templateId;
                            status.moduleId = moduleId;
                            status.visited = true;
                            updatedStates.add(status);
                        }
                    }
                    if (updatedStates.size() > 0) {
                        if (ModuleStatusManager.saveAll(context, updatedStates)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // pfft.. no biggie...
        }

        return false;
    }

    public abstract void onScansUpdated();

    protected void handleResult(Boolean result) {
        // fetchScans returns only true or false, never null, so unboxing here does not throw.
        if (result) {
            onScansUpdated();
        }
    }

    @Override
    protected Boolean doInBackground(Void... inp) {
        return fetchScans(inp);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

}
