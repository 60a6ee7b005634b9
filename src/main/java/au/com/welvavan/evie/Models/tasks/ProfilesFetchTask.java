/*
 * Loads user profiles in the background from url and hands them to the subclass on the UI thread.
 * It uses DeviceUtils.fetchJson when params is null and DeviceUtils.postJson otherwise. A null
 * result means failure: no response, a missing profiles array, or any entry missing a required
 * field gives null rather than a partial list. An empty profiles array gives an empty list.
 */
package au.com.welvavan.evie.Models.tasks;

import android.os.AsyncTask;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProfilesFetchTask extends AsyncTask<Void, Void, ArrayList<UserProfile>> {

    private String url;
    private JSONObject params;

    public ProfilesFetchTask(String url, JSONObject params) {
        super();
        this.url = url;
        this.params = params;
    }

    protected ArrayList<UserProfile> fetchProfiles(Void... voids) {
        JSONObject response = null;
        if (params == null) {
            response = DeviceUtils.fetchJson(url);
        }
        else {
            response = DeviceUtils.postJson(params, url);
        }
        if (response == null)
            return null;

        ArrayList<UserProfile> profiles = new ArrayList<UserProfile>();
        try {
            JSONArray list = response.getJSONArray("profiles");
            for (int x = 0; x < list.length(); x++) {
                JSONObject profile = list.getJSONObject(x);
                UserProfile userProfile = new UserProfile();
                userProfile.lineOne = profile.getString("lineOne");
                userProfile.lineTwo = profile.getString("lineTwo");
                userProfile.lineThree = profile.getString("lineThree");
                userProfile.profileId = profile.getString("publicProfileId");
                userProfile.image = profile.getString("image");
                // org.json's getBoolean accepts a JSON boolean or the strings "true" and "false".
                userProfile.isMe = profile.getBoolean("me");
                profiles.add(userProfile);
            }
            return profiles;
        } catch (JSONException e) { }
        return null;
    }

    protected void deliverProfiles(ArrayList<UserProfile> profiles) {
        onProfilesLoaded(profiles);
    }

    public abstract void onProfilesLoaded(ArrayList<UserProfile> profiles);

    @Override
    protected ArrayList<UserProfile> doInBackground(Void... voids) {
        return fetchProfiles();
    }

    @Override
    protected void onPostExecute(ArrayList<UserProfile> result) {
        deliverProfiles(result);
    }
}
