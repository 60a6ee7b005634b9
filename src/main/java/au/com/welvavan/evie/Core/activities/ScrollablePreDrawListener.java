/*
 * One-shot layout pass for the scrollable screen, matching the swipe-refresh version. Just before
 * drawing, it stores the header height, shifts the content below the header and sub-header, and
 * pads the bottom by that total plus 16dp.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.ViewTreeObserver;

import au.com.welvavan.evie.Models.DeviceUtils;

class ScrollablePreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final ScrollableScreen screen;

    ScrollablePreDrawListener(ScrollableScreen theScreen) {
        screen = theScreen;
    }

    @Override
    public boolean onPreDraw () {

        // While the fragment is detached nothing is measured and the listener stays registered, so
        // it runs again on the next pre-draw.
        if (screen.getActivity() != null) {

            int headerHeight = 0;
            int subHeaderHeight = 0;

            // Set content margins to match header size
            if (screen.headerView != null) {
                headerHeight += screen.headerView.getView().getHeight();

                screen.headerViewHeight = screen.headerView.getView().getHeight();
            }
            if (screen.subheaderLayout != null) {
                subHeaderHeight = screen.subheaderLayout.getHeight();
                headerHeight += subHeaderHeight;
            }

            // Set content and menu margin
            screen.scrollContent.setTranslationY(headerHeight);

            // The listener is removed only after a successful pass, so the shift is applied once.
            screen.scrollContent.getViewTreeObserver().removeOnPreDrawListener(this);

            screen.scrollContent.setPadding(0, 0, 0, headerHeight + DeviceUtils.dpToPx(16, screen.getActivity()));
        }

        // Returning false skips the current frame so the first visible frame already has the
        // offsets.
        return false;
    }
}
