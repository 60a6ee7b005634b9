/*
 * Shows the project leaderboard in a pull-to-refresh list. onCreateView styles the header from app
 * config and calls loadProfiles, which posts the user's ids to the leaderboard endpoint through an
 * async task. handleResponse takes the JSON result, parses the profiles into LeaderboardEntry
 * objects, installs a fresh LeaderboardAdapter and scrolls once to the signed-in user's row.
 * ownPosition, initialScrollDone and pendingScrollPosition are shared by the response handler and
 * the scroll helper.
 */
package au.com.welvavan.evie.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Core.activities.BaseActivity;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Logger;
import au.gov.qld.qfes.cgesdeploy.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    // global vars
    RelativeLayout viewHolder;
    LeaderboardAdapter adapter;
    SwipeRefreshLayout swipeRefresh;

    TextView offlineText;
    ListView listView;
    View rootView;

    /**
     * Index of the signed-in user's row in the current entries, or -1 when absent; it is
     * recomputed on each OK response.
     */
    int ownPosition = -1;
    /**
     * Becomes true after the first OK response, so the animated scroll to the user's row happens
     * only once per fragment instance.
     */
    boolean initialScrollDone = false;
    /**
     * Zero means no pending scroll; on later responses a non-zero value is jumped to without
     * animation.
     */
    int pendingScrollPosition = 0;
    int tapCount;
    /**
     * The page index its opener gives; a tapped row's profile opens one level above it.
     */
    int pageIndex;

    /**
     * A linear search that compares the stored publicId, not the profile id, and returns the first
     * match. For entries with userIds a, b, c and a publicId of b, the result is 1.
     */
    private int findOwnPosition(ArrayList<LeaderboardEntry> entries) {
        // find the currently logged in public id (not profile id) in the leaderboard, -1 if it is not in it
        String compareId = AppConfig.getInstance(getContext()).getProfileValue("publicId");
        int ownPosition = -1;
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            LeaderboardEntry profile = entries.get(i);
            if (compareId.equals(profile.userId)) {
                ownPosition = i;
                break;
            }
        }
        return ownPosition;
    }

    /**
     * A null array gives an empty list. An object missing any field is logged and skipped, and the
     * rest are still parsed.
     */
    private ArrayList<LeaderboardEntry> parseProfiles(JSONArray profiles) {
        ArrayList<LeaderboardEntry> entries = new ArrayList<LeaderboardEntry>();

        if(profiles != null) {

            LeaderboardEntry leaderboardEntry;
            int count = profiles.length();
            for (int i = 0; i < count; i++) {
                try {
                    leaderboardEntry = new LeaderboardEntry(this);
                    leaderboardEntry.userId = profiles.getJSONObject(i).getString("publicProfileId");
                    leaderboardEntry.name = profiles.getJSONObject(i).getString("displayName");
                    leaderboardEntry.imageUrl = ApiEndpoints.baseUrl + "projects/" + AppConfig.getInstance(getContext()).projectId.toString()
                            + "/delegates/" + "t_" + profiles.getJSONObject(i).getString("imageShort");
                    leaderboardEntry.points = profiles.getJSONObject(i).getInt("points");
                    leaderboardEntry.achievementCount = profiles.getJSONObject(i).getInt("achievementCount");
                    leaderboardEntry.position = profiles.getJSONObject(i).getInt("position");
                    entries.add(leaderboardEntry);
                } catch (JSONException e) {
                    Logger.error(e.getMessage());
                } catch (NumberFormatException e) {
                    Logger.error(e.getMessage());
                }
            }
        }
        return entries;
    }

    /**
     * The spinner and the refresh indicator are cleared before anything else, so a null or failed
     * response still ends the loading state.
     */
    void handleResponse(JSONObject response) {
        hideLoading();
        // clear refresh status
        swipeRefresh.setRefreshing(false);
        if(response == null)
        {
            offlineText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            return;
        }

        // statusCode stays 0 if the response field is missing, which sends the result to the
        // non-OK branch.
        int statusCode=0;
        try {

            statusCode = response.getInt("response");
        }
        catch (JSONException e)
        {
            Logger.error(e.getMessage());
        }
        if (statusCode == HttpURLConnection.HTTP_OK) {
            offlineText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            JSONArray profiles=null;
            // If profiles is missing, totalAchievementCount is never read and stays 0, and
            // parseProfiles gets null and returns an empty list.
            int totalAchievements=0;
            try {
                profiles = response.getJSONArray("profiles");
                totalAchievements = response.getInt("totalAchievementCount");
            } catch (JSONException e) {
                Logger.error(e.getMessage());
            } catch (NumberFormatException e) {
                Logger.error(e.getMessage());
            }

            ArrayList<LeaderboardEntry> entries = parseProfiles(profiles);
            ownPosition = findOwnPosition(entries);

            // Each response builds a new adapter, so a refresh replaces the whole list.
            adapter = new LeaderboardAdapter(this, getContext(), entries, totalAchievements);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The first load animates for 500ms toward the user's own row; later loads only jump
            // to a pending position.
            if (!initialScrollDone) {
                scrollToPosition(ownPosition, 500);
                initialScrollDone = true;
            }
            else if(pendingScrollPosition != 0) {
                scrollToPosition(pendingScrollPosition, 0);
            }

            listView.setOnItemClickListener(new LeaderboardItemClickListener(this));
        } else {
            if (getActivity() instanceof BaseActivity) {
            }
        }
    }

    /**
     * Posts the profile, project and device ids to the leaderboard endpoint; the request runs
     * asynchronously through LeaderboardLoadTask.
     */
    private void loadProfiles() {

        // make an async request for the leaderboard
        AppConfig config = AppConfig.getInstance(getContext());
        JSONObject parms = new JSONObject();
        try {
            parms.put("profileId", config.profileId);
            parms.put("projectId", config.projectId);
            parms.put("deviceId", DeviceUtils.getDeviceId(getContext()));
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }

        new LeaderboardLoadTask(this, ApiEndpoints.leaderboardUrl).execute(parms);
    }

    /**
     * Must run after an adapter is set. It scrolls only when the target lies past the last visible
     * row and within the adapter's count, so 0 and -1 never scroll. An offset of half the list
     * height minus 40dp puts the row near the middle.
     */
    private void scrollToPosition(int ownPosition, int duration) {

        if(ownPosition > 0 && ownPosition < listView.getAdapter().getCount() && ownPosition > listView.getLastVisiblePosition()) {
            listView.smoothScrollToPositionFromTop(ownPosition,
                    (listView.getHeight() / 2) - (DeviceUtils.dpToPx(40, getContext())),
                    duration);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is also the group that the spinner is added to and removed from.
        rootView = layoutInflater.inflate(R.layout.leaderboard_fragment, null, false);
        showLoading();
        AppConfig config = AppConfig.getInstance(getContext());
        int pageForegroundColor = config.getColor(9);
        // load up the page name and apply the appropriate colour
        TextView title = (TextView) rootView.findViewById(R.id.leaderboard_page_name);
        title.setText(config.getString(204));
        title.setTextColor(pageForegroundColor);

        // setup the refresher
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.leaderboard_swiperefresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        // get the page details layer and set the background colour
        View pageDetails = rootView.findViewById(R.id.leaderboard_page_details);
        pageDetails.setBackgroundColor(config.getColor(8));

        // setup the listview and global vars
        listView = (ListView) rootView.findViewById(R.id.leaderboard_listview);
        offlineText = (TextView) rootView.findViewById(R.id.leaderboard_offline_text);
        viewHolder = (RelativeLayout) rootView.findViewById(R.id.leaderboard_viewholder);
        // With a translucent status bar, the header's top padding grows by the status bar height,
        // so the title is not drawn beneath it.
        if(DeviceUtils.hasTranslucentStatusBar()) {
            int padding = DeviceUtils.dpToPx(10, getActivity());
            pageDetails.setPadding(padding, padding + DeviceUtils.getStatusBarHeight(getActivity()), padding, padding);
        }

        // listView, offlineText and swipeRefresh are all assigned before the load starts, because
        // handleResponse uses each of them.
        loadProfiles();


        return rootView;
    }

    public void showLoading() {
        if(getActivity() instanceof BaseActivity) ((BaseActivity)getActivity()).showSpinner((ViewGroup) rootView);
    }

    /**
     * Does nothing when the fragment has no activity or its activity is not a BaseActivity.
     */
    public void hideLoading() {
        if (!(getActivity() instanceof BaseActivity) || getActivity() == null) return;
        ((BaseActivity) getActivity()).removeSpinner((ViewGroup) rootView);
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public void setTapCount(int total) {
        tapCount = total;
    }

    /**
     * initialScrollDone stays true, so a refresh does not scroll back to the user's row.
     */
    @Override
    public void onRefresh() {
        loadProfiles();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
