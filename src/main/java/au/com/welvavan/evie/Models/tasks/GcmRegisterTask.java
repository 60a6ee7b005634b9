/*
 * Registers this device's stored push registration id with the server once per project. The
 * constructor checks the per-project KEY_GCM_REG_ flag and, only when it is unset, loads the
 * registration id. The background step does nothing when the id is null or empty; otherwise it
 * calls DeviceInfo.register and sets the flag only on success, so later tasks skip the work. When
 * the flag is already set, registrationId stays null and the background step returns at once.
 */
package au.com.welvavan.evie.Models.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import au.com.welvavan.evie.Models.DeviceInfo;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Logger;

import org.json.JSONException;

public class GcmRegisterTask extends AsyncTask<Void, Void, Void> {

    Context context;
    String registrationId;
    String projectId;

    public GcmRegisterTask(Context context, String projectId) {
        this.projectId = projectId;
        this.context = context;

        boolean registered = DeviceUtils.getBoolean(context, "KEY_GCM_REG_" + projectId);
        if (registered) {
            Logger.debug("Device Registered for Project");
            return;
        }
        DeviceInfo deviceInfo = new DeviceInfo(context);
        registrationId = deviceInfo.getRegistrationId();
    }

    protected Void registerDevice(Void... params) {

        if (registrationId == null || registrationId.length() == 0) {
            try {
                DeviceUtils.getBoolean(context, "KEY_GCM_REG_" + projectId);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            return null;
        }

        Logger.debug("Beginning Register");

        try {
            // A false result leaves the flag unset, so the next task tries again.
            if (DeviceInfo.register(context, registrationId)) {
                Logger.debug("Register Success");
                DeviceUtils.putBoolean(context, "KEY_GCM_REG_" + projectId, true);
            } else {
                Logger.debug("Register Failed");
            }
        } catch (JSONException e) {
            // A JSON failure is logged and also leaves the flag unset.
            Log.i("APPLOG", e.getMessage());
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return registerDevice(params);
    }

}
