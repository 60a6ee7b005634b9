/*
 * Switches the points screen to its achievements tab on click, but only when the fragment found at
 * least one achievements page.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;

// Listen for clicks on the "Achievements" button
class AchievementsClickListener implements View.OnClickListener
{
    final PointsFragment fragment;
    final int count;

    AchievementsClickListener(PointsFragment fragment, int count)
    {
        this.fragment = fragment;
        this.count = count;
    }

    @Override
    public void onClick(View v)
    {
        // A count of zero or less makes the click do nothing.
        if(count>0)
            fragment.showTab(PointsTab.ACHIEVEMENTS);
    }
}
