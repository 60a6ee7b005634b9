/*
 * Parallax scroll handler for the scrollable screen. The header moves at half the scroll speed,
 * the sub-header follows the scroll until it pins, and the fade strip becomes opaque at the pin
 * point.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.Views.OnScrollListener;

class ScrollableScrollListener implements OnScrollListener {

    final ScrollableScreen screen;
    final int headerHeight;
    final View fadeView;

    ScrollableScrollListener(ScrollableScreen theScreen, int _headerHeight, View _fadeView) {
        screen = theScreen;
        headerHeight = _headerHeight;
        fadeView = _fadeView;
    }

    @Override
    public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt) {

        // Screens without a header ignore scroll events entirely.
        if(screen.headerView != null){
            // Overscroll above the top (negative t) counts as 0.
            int offset = Math.max(0,t);

            screen.headerView.getView().setTranslationY(-offset / 2f);

            // Example: with headerViewHeight 500 and headerHeight 80, the sub-header pins at -420
            // once the offset passes 420; at offset 200 it sits at -200.
            if (offset > screen.headerViewHeight - headerHeight) {
                screen.subheaderLayout.setTranslationY(-screen.headerViewHeight + headerHeight);
                fadeView.setAlpha(1f);
            } else {
                screen.subheaderLayout.setTranslationY(-offset);
                // When headerHeight is 0 there is no strip to fade, so the alpha is not touched.
                if (headerHeight > 0) {
                    fadeView.setAlpha(offset / (screen.headerViewHeight - headerHeight));
                }
            }
        }
    }
}
