package au.com.welvavan.evie.Models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's push registration: the push token kept in the preferences, and its registration
 * with the server for the current project (flag KEY_GCM_REG_&lt;projectId&gt;).
 */
public class DeviceInfo {

    /** The platform this device registers as, sent with the device and push registrations. */
    public static final String deviceType = "android";

    private static final String KEY_REG_ID = "KEY_GCM_REG_ID";

    private final String registrationId;

    public DeviceInfo(Context context) {
        // Read once; a later storeRegistration does not change this instance.
        registrationId = DeviceUtils.getString(context, KEY_REG_ID);
    }

    /**
     * The stored push token, "" when there is none.
     */
    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * POSTs the base request body with the token to the server; true when it answers 200.
     */
    public static boolean register(Context context, String regId) throws JSONException {
        AppConfig.getInstance(context);
        JSONObject body = AppConfig.buildRequest(context);
        body.put("registrationId", regId);
        body.put("deviceType", deviceType);
        JSONObject response = DeviceUtils.postJson(body, ApiEndpoints.PUSH_REGISTER);
        // This checks the "response" field of the JSON body, not the HTTP status. A failed or
        // non-2xx request gives null, and a missing field reads as 0; both give false.
        return response != null && response.optInt("response") == 200;
    }

    /**
     * Stores the token the push service handed out (registered), or forgets it (not registered).
     * Whether the server knows the token (sentToServer) is written to the current project's flag
     * when it is known to be sent, or when the token changed, so a new token is registered again.
     */
    public static void storeRegistration(Context context, boolean registered, boolean sentToServer, String regId) {
        // A token that is not registered, or is null, is stored as "", which getString also
        // returns for an absent key.
        String token = registered && regId != null ? regId : "";
        boolean changed = !token.equals(DeviceUtils.getString(context, KEY_REG_ID));
        DeviceUtils.saveString(context, KEY_REG_ID, token);
        // When the token is unchanged and not sent, the flag is left as it is, so an earlier true
        // stays. A new unsent token sets it to false, so the token is registered again.
        if (sentToServer || changed) {
            // The flag is per project, so switching projects reads another flag.
            DeviceUtils.putBoolean(context, "KEY_GCM_REG_" + DeviceUtils.getProjectId(context), sentToServer && registered);
        }
    }
}
