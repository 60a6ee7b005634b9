/*
 * Measures the web screen's header once, before the first draw, and stores header height over
 * width as a ratio. The screen's padding script multiplies the page's window.innerWidth by this
 * ratio, so the body padding matches the header at any CSS scale.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.ViewTreeObserver;

class WebScreenPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final WebViewScreen screen;

    WebScreenPreDrawListener(WebViewScreen theScreen) {
        screen = theScreen;
    }

    @Override
    public boolean onPreDraw () {

        float headerWidth = screen.headerView.getView().getWidth();
        float titleHeight = screen.headerView.getView().getHeight();

        // Include sub header if it exists
        if (screen.subheaderLayout != null) {
            // Example: a 1080px-wide header 540px tall plus a 108px sub-header gives a ratio of
            // 0.6, so a page 360 CSS px wide gets 216px of top padding.
            titleHeight += screen.subheaderLayout.getHeight();
        }

        // Scale for constant size web javascript
        screen.titleHeightRatio = titleHeight / headerWidth;

        // Removed after one pass; later header size changes do not update the ratio.
        screen.contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);

        // Returning false skips this frame.
        return false;
    }
}
