package au.com.welvavan.evie.Core.activities;

import android.view.View;
import android.view.animation.AnimationUtils;

import au.com.welvavan.evie.Models.DeviceUtils;

/**
 * The page's entry, 210 ms after its layout is built: shows the header and subheader (fading in
 * where animation is supported), then fills the content and asks the server for its status.
 */
class EntryAnimationRunnable implements Runnable {

    final CoreLayoutFragment screen;

    EntryAnimationRunnable(CoreLayoutFragment theScreen) {
        screen = theScreen;
    }

    @Override
    public void run() {
        // This runs after a delay, and the page may have been removed by then. Nothing is done in
        // that case.
        if (!screen.isAdded()) {
            return;
        }
        // A missing header view or subheader is skipped, not treated as an error.
        for (View view : new View[] {screen.headerView == null ? null : screen.headerView.getView(), screen.subheaderLayout}) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                if (DeviceUtils.supportsAnimation()) {
                    view.startAnimation(AnimationUtils.loadAnimation(screen.getActivity(), android.R.anim.fade_in));
                }
            }
        }
        // The content is filled only after the header and subheader are shown. The status fetch
        // comes last.
        screen.populateLayout(screen.contentLayout);
        screen.fetchStatus();
    }
}
