/*
 * Opens the public profile whose id was fixed when the listener was built, with one listener made
 * per listed row.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.View;

/**
 * Opens a listed profile one page deeper.
 */
class ProfileClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;
    final String profileId;

    ProfileClickListener(CoreLayoutFragment theScreen, String theProfileId) {
        screen = theScreen;
        profileId = theProfileId;
    }

    @Override
    public void onClick(View view) {
        // The screen's current pageIndex is passed as the base level, so the navigation host can
        // place the profile relative to this page.
        screen.getNavigationHost().openPublicProfileDefault(screen.getActivity(), profileId, screen.pageIndex);
    }
}
