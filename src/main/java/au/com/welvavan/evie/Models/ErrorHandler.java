package au.com.welvavan.evie.Models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hit reports to the server (fire and forget) and the no-UI handling of failed app starts.
 */
public final class ErrorHandler {

    private ErrorHandler() {
    }

    /**
     * POSTs {templateId, moduleId, deviceId, projectId} to base + "api/hit" on a background
     * thread; skipped while no server URL is set.
     */
    public static void report(Context context, int templateId, int moduleId) {
        // Reports are skipped, not queued, while no server URL is set; nothing is sent later.
        if (ApiEndpoints.baseUrl == null) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("templateId", templateId);
            body.put("moduleId", moduleId);
            body.put("deviceId", DeviceUtils.getDeviceId(context));
            body.put("projectId", DeviceUtils.getProjectId(context));
            // The post runs on its own thread so a slow server never holds up the caller, and its
            // outcome is never seen here.
            new Thread(new HitReportRunnable(body, ApiEndpoints.baseUrl + "api/hit")).start();
        } catch (JSONException e) {
            Logger.warn("ErrorHandler.report: " + e.getMessage());
        }
    }

    /**
     * Logs a failed start and counts it in the preference "KEY_ERROR_COUNT".
     */
    public static void handle(Context context) {
        // The stored total includes this failure, so the log shows the running count.
        int count = DeviceUtils.readInt(context, "KEY_ERROR_COUNT") + 1;
        DeviceUtils.putInt(context, "KEY_ERROR_COUNT", count);
        Logger.error("App start failed (" + count + " so far)");
    }
}
