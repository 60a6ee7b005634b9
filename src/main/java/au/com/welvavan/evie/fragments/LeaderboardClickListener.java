/*
 * Switches the points screen back to its leaderboard tab on click; unlike the achievements button,
 * no page count gates it.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;

// Listen for clicks on the "Leaderboard" button
class LeaderboardClickListener implements View.OnClickListener
{
    final PointsFragment fragment;

    LeaderboardClickListener(PointsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.showTab(PointsTab.LEADERBOARD);
    }
}
