/*
 * Stores profile JSON strings in device storage through DeviceUtils. Each is keyed by
 * "KEY_PROFILE_" plus the profile id, and points use the separate "KEY_PROFILE_POINTS_" prefix.
 * Saves are skipped for ids that DeviceUtils.isValidId rejects, while reads build the key from any
 * id.
 */
package au.com.welvavan.evie.Models.i;

import android.content.Context;
import android.text.TextUtils;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Logger;

import org.json.JSONObject;

public class ProfileCache {

	/**
	 * Returns null when nothing is stored or the stored text does not parse as JSON.
	 */
	public static JSONObject getProfile(Context context, String profileId) {
		String profile = DeviceUtils.getString(context, "KEY_PROFILE_" + profileId);
		if (!TextUtils.isEmpty(profile)) {
			try {
				return new JSONObject(profile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void saveProfile(Context context, String profileId, String data) {
		if (DeviceUtils.isValidId(profileId)) {
			DeviceUtils.saveString(context, "KEY_PROFILE_" + profileId, data);
		}
	}

	/**
	 * Falls back to the fixed string below, after logging, in three cases: the profile is missing,
	 * it does not parse, or it has no lastUpdated field.
	 */
	public static String getLastUpdated(Context context, String profileId) {
		String profile = DeviceUtils.getString(context, "KEY_PROFILE_" + profileId);
		if (!TextUtils.isEmpty(profile)) {
			try {
				JSONObject profileJson = new JSONObject(profile);
				return profileJson.getString("lastUpdated");
			} catch (Exception e) {
			}
		}
		Logger.log("No Profile Time");
		return "2000-01-01 00:00:00";
	}

    public static void savePoints(Context context, String profileId, String data) {
        if (DeviceUtils.isValidId(profileId)) {
            DeviceUtils.saveString(context, "KEY_PROFILE_POINTS_" + profileId, data);
        }
    }

}
