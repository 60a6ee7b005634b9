/*
 * Runs once after the first layout pass, so the tab indicator is placed using real button widths,
 * and then unregisters itself.
 */
package au.com.welvavan.evie.fragments;

import android.util.Log;
import android.view.ViewTreeObserver;

class FirstLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final PointsFragment fragment;

    FirstLayoutListener(PointsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout()
    {
        // Before layout the button widths are zero, so the indicator offset would be wrong.
        fragment.updateIndicator();

        // Removing the listener here stops later layouts from re-animating the indicator.
        fragment.achievementsButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        Log.i("WELVAVAN", "DONE First");
    }
}
