package au.com.welvavan.evie.fragments;

import android.view.View;
import android.view.ViewTreeObserver;

import au.gov.qld.qfes.cgesdeploy.R;

/**
 * Once the feed's header bar is laid out, moves the list's content and the spinner below it.
 */
class FeedLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final FeedFragment fragment;
    final View bar;

    FeedLayoutListener(FeedFragment fragment, View bar) {
        this.fragment = fragment;
        this.bar = bar;
    }

    @Override
    public void onGlobalLayout() {
        // The bar's height is known only after layout, which is why this waits for the layout
        // pass.
        int height = bar.getHeight();
        // Top padding starts the first row below the bar, which is laid over the list.
        fragment.listView.setPadding(0, height, 0, 0);
        ((View) bar.getParent()).findViewById(R.id.page_loading).setTranslationY(height);
        // Removed after its first run, so later changes to the bar's height are not followed.
        bar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
