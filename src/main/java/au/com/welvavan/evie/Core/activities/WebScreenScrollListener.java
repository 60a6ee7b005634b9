/*
 * Scroll handler for the web screen. It passes the raw scroll position to the header's parallax,
 * fades the strip under the header, and moves the sub-header up with the scroll until it pins just
 * below the fade strip.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.Views.OnScrollListener;

class WebScreenScrollListener implements OnScrollListener {

    final WebViewScreen screen;
    final int headerHeight;
    final View fadeView;

    WebScreenScrollListener(WebViewScreen theScreen, int theHeaderHeight, View theFadeView) {
        screen = theScreen;
        headerHeight = theHeaderHeight;
        fadeView = theFadeView;
    }

    @Override
    public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt) {
        // Kept as a float so that the alpha division below gives fractional values.
        float lerp = t;

        screen.headerView.setParallaxOffset(t);
        // Only screens with a fade strip (height above 0) change its alpha.
        if (headerHeight > 0) {
            fadeView.setAlpha(lerp / (screen.headerView.getView().getHeight() - headerHeight));
        }

        if (screen.subheaderLayout != null) {
            // Example: a 600px header and 100px strip pin the sub-header at -500 once t reaches
            // 500; at t 250 it sits at -250.
            if (t >= screen.headerView.getView().getHeight() - headerHeight) {
                screen.subheaderLayout.setTranslationY(-screen.headerView.getView().getHeight() + headerHeight);
            } else {
                screen.subheaderLayout.setTranslationY(-t);
            }
        }
    }
}
