/*
 * Sends an access code to the server and applies the reply to the web screen that asked for it. A
 * null result makes the screen submit the same code again, which counts against the screen's
 * attempt limit. A 200 reply stores the session, updates the shared app config, caches any profile
 * and points data, optionally opens a profile popup and then reloads the page. A 400 reply shows
 * an error dialog; any other code only dismisses the progress indicator.
 */
package au.com.welvavan.evie.Core.activities;

import android.text.TextUtils;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.SessionStore;
import au.com.welvavan.evie.Models.i.ProfileCache;
import au.com.welvavan.evie.Models.tasks.JsonObjectTask;
import au.com.welvavan.evie.Views.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON task whose onLoaded runs with the parsed reply, or with null when there is no usable
 * result.
 */
class AccessCodeRequest extends JsonObjectTask {

    /**
     * Screen that started the request; used for the activity context, retries, progress and page
     * reload.
     */
    final WebViewScreen screen;
    /**
     * Kept so that a failed request can resend the same code.
     */
    final String accessCode;

    AccessCodeRequest(WebViewScreen theScreen, String endpoint, String theAccessCode) {
        super(endpoint);
        screen = theScreen;
        accessCode = theAccessCode;
    }

    @Override
    public void onLoaded(JSONObject result) {

        // A null result counts as a failed attempt. submitAccessCode increments the screen's
        // loadAttempts and stops after the third try, so this retry cannot loop forever.
        if (result == null) {
            // Retry
            screen.submitAccessCode(accessCode);

        } else {
            screen.dismissProgress();

            try {

                // getInt throws JSONException when "response" is missing or not numeric, which
                // jumps to the catch at the bottom.
                int response = result.getInt("response");

                if (response == 200) {

                    // Set session...
                    AppConfig config = AppConfig.getInstance(screen.getActivity());

                    // Loading the stored session first keeps any fields this reply does not
                    // overwrite.
                    SessionStore session = new SessionStore();
                    session.load(screen.getActivity(), config.storeKey);

                    // Each getString throws if its key is absent, so a reply missing any of these
                    // four keys is never saved and does not mark the config as logged in.
                    String profileId = result.getString("profileId");
                    session.profileId = profileId;
                    session.firstName = result.getString("firstName");
                    session.lastName = result.getString("lastName");
                    session.email = result.getString("email");
                    session.save(screen.getActivity());

                    // Set config
                    config.userId = profileId;
                    config.profileId = profileId;
                    config.loggedIn = true;

                    // Profile object
                    try {
                        // The profile is cached as a string keyed by profile id and then loaded
                        // into the config. A failure here is swallowed so that the login still
                        // completes.
                        if (result.has("profileObject") && !result.isNull("profileObject")) {
                            try {
                                JSONObject profObj = result.getJSONObject("profileObject");

                                String profStr = profObj.toString();

                                if (!TextUtils.isEmpty(profStr)) {
                                    ProfileCache.saveProfile(screen.getActivity(), profileId, profStr);
                                }

                                config.loadProfile(profObj);
                            } catch (Exception ex) {
                            }
                        }

                        // Profile points
                        if (result.has("profilePoints") && !result.isNull("profilePoints")) {
                            try {
                                // The same points string goes both to the cache and to the config;
                                // parse errors are logged and do not stop the login.
                                String profileString = result.getString("profilePoints");
                                ProfileCache.savePoints(screen.getActivity(), profileId, profileString);

                                config.savePoints(profileString);
                            } catch (JSONException jse) {
                                Logger.log(jse.getMessage());
                            } catch (NumberFormatException nfe) {
                                Logger.log(nfe.getMessage());
                            }
                        }

                    } catch (Exception ex2) {
                    }

                    // Open the profile page if the user is logging in for the first time
                    // and feature 4012 is enabled
                    boolean mergeProfileOnFirstLogin = false;
                    boolean firstTime = false;
                    // A missing "firstTime" key counts as a returning user.
                    if (result.has("firstTime")) {
                        firstTime = result.getBoolean("firstTime");
                    }

                    if (firstTime
                            && config.isFeatureEnabled(4012)) {
                        mergeProfileOnFirstLogin = true;
                    }

                    // The popup URL is the profile path followed by the device id, and passing
                    // false as allowClose opens it without a close option.
                    if (mergeProfileOnFirstLogin) {
                        String pointsUrl = ApiEndpoints.PROFILE_PATH + DeviceUtils.getDeviceId(screen.getActivity());
                        new LoadingDialog(this, screen.getActivity(), pointsUrl, false);
                    }

                    // Runs on every 200 reply, whether or not the profile popup was opened.
                    screen.loadPage();

                } else if (response == 400) {
                    // Only code 400 produces a message; other non-200 codes close the progress
                    // indicator silently.
                    MessageDialog msgDialog = new MessageDialog(screen.getActivity());
                    msgDialog.clearButtons();
                    msgDialog.setPositiveButton("Ok", null);
                    msgDialog.setTitle("Error");
                    msgDialog.setMessage("The code entered is invalid");
                    msgDialog.show();
                }

            } catch (JSONException jse) {
                screen.dismissProgress();
            }
        }
    }
}
