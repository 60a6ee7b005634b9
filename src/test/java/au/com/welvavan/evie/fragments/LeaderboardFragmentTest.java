package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.SessionStore;
import au.gov.qld.qfes.cgesdeploy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The native leaderboard (job 70) from the menu, for Pat Lee (p1, tenth on the server's points).
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {

    private Context context;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SessionStore session = new SessionStore();
        session.profileId = "p1";
        session.save(context);
        Backend.connect(context);
        Backend.sync(context);
        AppConfig.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppConfig.networkEnabled = true;
    }

    @Test
    public void leaderboardRanksTheProfilesAndShowsTheOwnRow() throws Exception {
        LeaderboardFragment leaderboard = (LeaderboardFragment) Backend.openEntry(main, "Leaderboard");
        Backend.await(() -> leaderboard.adapter != null);
        assertEquals("Top of the points", text(leaderboard.getView(), R.id.leaderboard_page_name));
        assertEquals(10, leaderboard.adapter.getCount());
        View first = leaderboard.adapter.getView(0, null, leaderboard.listView);
        assertEquals("Sam Park", text(first, R.id.leaderboard_user_name));
        assertEquals("2,400 Points", text(first, R.id.leaderboard_user_points));
        assertEquals("3/3", text(first, R.id.leaderboard_achievement_count_text));
        assertEquals("1st", text(first, R.id.leaderboard_user_position));
        View own = leaderboard.adapter.getView(9, null, leaderboard.listView);
        assertEquals("Pat Lee", text(own, R.id.leaderboard_user_name));
        assertEquals(AppConfig.getInstance(context).getColor(11), ((TextView) own.findViewById(R.id.leaderboard_user_name)).getCurrentTextColor());
        Backend.await(() -> leaderboard.listView.getLastVisiblePosition() == 9);

        // Alex Hill's profile opens above the leaderboard (content 125), or a toast says no page serves it yet.
        leaderboard.listView.performItemClick(null, 1, 1);
        assertEquals(1, leaderboard.pendingScrollPosition);
        android.app.Fragment top = main.getFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(top == leaderboard ? "This page is not available".equals(ShadowToast.getTextOfLatestToast())
                : "ghi".equals(top.getArguments().getString("itemId")) && top.getArguments().getInt("stackId") == 2);
    }

    @Test
    public void offlineLeaderboardSaysSoUntilAPullLoadsIt() throws Exception {
        AppConfig.networkEnabled = false;
        LeaderboardFragment leaderboard = (LeaderboardFragment) Backend.openEntry(main, "Leaderboard");
        Backend.await(() -> leaderboard.offlineText.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, leaderboard.listView.getVisibility());
        pull(leaderboard.swipeRefresh);
        assertTrue(leaderboard.swipeRefresh.isRefreshing());
        Backend.await(() -> !leaderboard.swipeRefresh.isRefreshing());

        AppConfig.networkEnabled = true;
        pull(leaderboard.swipeRefresh);
        Backend.await(() -> leaderboard.adapter != null);
        assertFalse(leaderboard.swipeRefresh.isRefreshing());
        assertEquals(View.GONE, leaderboard.offlineText.getVisibility());
        assertEquals(View.VISIBLE, leaderboard.listView.getVisibility());
    }

    /** Drags a finger 300 px down the view and lets go. */
    private static void pull(View view) {
        long now = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 310};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 50, ys[i], 0));
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
