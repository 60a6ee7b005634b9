package au.com.welvavan.evie.Models;

import android.content.Context;

/**
 * Logs the user out of the current project: forgets the stored session and cached profile, then
 * drops AppConfig so its login and profile state is read again.
 */
public class SessionReset {

    public static void clear(Context context) {
        // The profile id comes from the stored session, so it is read before that session is
        // cleared below.
        String profileId = SessionStore.getProfileId(context);
        if (!profileId.isEmpty()) {
            DeviceUtils.saveString(context, "KEY_PROFILE_" + profileId, "");
            DeviceUtils.saveString(context, "KEY_PROFILE_POINTS_" + profileId, "");
        }
        DeviceUtils.saveString(context, "KEY_SESSION_" + DeviceUtils.getProjectId(context), "");

        AppConfig config = AppConfig.getInstance(context);
        config.loggedIn = false;
        config.profileId = "";
        config.userId = "";
        config.loadProfile(null);
        // Called after the fields are cleared, so the next getInstance builds from the emptied
        // storage.
        AppConfig.reset();
    }
}
