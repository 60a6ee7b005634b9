/*
 * Pulls the user's scans for every template from the scans endpoint and marks each scanned module
 * as visited in the stored module statuses, saving only the statuses that changed.
 */
package au.com.welvavan.evie.Models.tasks;

import android.content.Context;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.layout.ModuleStatus;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanSynchronizer {

    /**
     * Returns true only when at least one status changed and saveAll succeeded; no reply, nothing
     * new, a failed save or any exception gives false. Runs on the calling thread.
     */
    public static boolean refreshScans(Context context) {
        try {
            JSONObject json = DeviceUtils.postJson(AppConfig.buildRequest(context), ApiEndpoints.scansUrl);
            if (json != null) {
                HashMap<String, ModuleStatus> statuses = ModuleStatusManager.getAllStatuses(context);
                JSONArray scans = json.getJSONArray("scans");
                ArrayList<ModuleStatus> updatedStates = new ArrayList<ModuleStatus>();
                int i = 0;
                int length = scans.length();
                while (i < length) {
                    JSONObject scan = scans.getJSONObject(i);
                    int moduleId = scan.getInt("moduleId");
                    int templateId = scan.getInt("templateId");
                    // Stored statuses are keyed template then module, e.g. template 3 and module
                    // 12 give "3M12"; Locale.ENGLISH keeps the digits ASCII.
                    ModuleStatus status = statuses.get(String.format(Locale.ENGLISH, "%dM%d", templateId, moduleId));
                    // A scan for a module with no stored status creates a new status that is
                    // already marked visited.
                    if (status == null) {
                        status = new ModuleStatus();
                        status.templateId = templateId;
                        status.moduleId = moduleId;
                        status.visited = true;
                        updatedStates.add(status);
                    } else {
                        // Statuses already visited are left out, so they aren't saved again.
                        if (!status.visited) {
                            status.visited = true;
                            updatedStates.add(status);
                        }
                    }
                    i++;
                }
                if (updatedStates.size() > 0) {
                    if (ModuleStatusManager.saveAll(context, updatedStates)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // no matter!
        }
        return false;
    }

}
