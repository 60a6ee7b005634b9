/*
 * Robolectric tests of LeaderboardFragment opened from the menu with p1 logged in. They cover the
 * ranked list, the row of the logged-in profile, opening another profile, and behaviour offline
 * and after a pull. setUp logs in before starting the app, and tearDown restores the static
 * networkEnabled switch that the offline test turns off.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.AppConfig;
import au.gov.qld.qfes.cgesdeploy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The native leaderboard from the menu, for Pat Lee (p1, tenth on the server's points).
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {

    private Context context;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Backend.login(context, "p1");
        main = Backend.start(context).get();
    }

    @After
    public void tearDown() {
        AppConfig.networkEnabled = true;
    }

    @Test
    public void leaderboardRanksTheProfilesAndShowsTheOwnRow() throws Exception {
        LeaderboardFragment leaderboard = Backend.openEntry(main, "Leaderboard");
        // The adapter stays null until the leaderboard data arrives, so waiting on it waits for
        // the load.
        Backend.await(() -> leaderboard.adapter != null);
        assertEquals("Top of the points", Backend.text(leaderboard.getView(), R.id.leaderboard_page_name));
        assertEquals(10, leaderboard.adapter.getCount());
        View first = leaderboard.adapter.getView(0, null, leaderboard.listView);
        assertEquals("Sam Park", Backend.text(first, R.id.leaderboard_user_name));
        // Points use a thousands separator, so 2400 shows as 2,400 Points, and the position is an
        // ordinal such as 1st.
        assertEquals("2,400 Points", Backend.text(first, R.id.leaderboard_user_points));
        assertEquals("3/3", Backend.text(first, R.id.leaderboard_achievement_count_text));
        assertEquals("1st", Backend.text(first, R.id.leaderboard_user_position));
        View own = leaderboard.adapter.getView(9, null, leaderboard.listView);
        assertEquals("Pat Lee", Backend.text(own, R.id.leaderboard_user_name));
        // The own row is index 9, for tenth place, and its name is drawn in colour 11 from
        // AppConfig.
        assertEquals(AppConfig.getInstance(context).getColor(11), ((TextView) own.findViewById(R.id.leaderboard_user_name)).getCurrentTextColor());
        // The list scrolls so that the own row becomes the last visible one.
        Backend.await(() -> leaderboard.listView.getLastVisiblePosition() == 9);

        // Alex Hill's profile (content 125) opens above the leaderboard.
        leaderboard.listView.performItemClick(null, 1, 1);
        // The clicked position 1 is kept as pendingScrollPosition, and the profile for item ghi
        // opens with stack 2 above the leaderboard.
        assertEquals(1, leaderboard.pendingScrollPosition);
        assertEquals("ghi", Backend.top(main).getArguments().getString("itemId"));
        assertEquals(2, Backend.top(main).getArguments().getInt("stackId"));
    }

    @Test
    public void offlineLeaderboardSaysSoUntilAPullLoadsIt() throws Exception {
        AppConfig.networkEnabled = false;
        LeaderboardFragment leaderboard = Backend.openEntry(main, "Leaderboard");
        // Offline, the offline text shows and the list is INVISIBLE rather than GONE.
        Backend.await(() -> leaderboard.offlineText.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, leaderboard.listView.getVisibility());
        Backend.pull(leaderboard.swipeRefresh);
        // A pull while offline still starts the refresh indicator and then ends it.
        assertTrue(leaderboard.swipeRefresh.isRefreshing());
        Backend.await(() -> !leaderboard.swipeRefresh.isRefreshing());

        AppConfig.networkEnabled = true;
        Backend.pull(leaderboard.swipeRefresh);
        // With the network back, a pull loads the data, stops refreshing, hides the offline text
        // with GONE and shows the list again.
        Backend.await(() -> leaderboard.adapter != null);
        assertFalse(leaderboard.swipeRefresh.isRefreshing());
        assertEquals(View.GONE, leaderboard.offlineText.getVisibility());
        assertEquals(View.VISIBLE, leaderboard.listView.getVisibility());
    }
}
