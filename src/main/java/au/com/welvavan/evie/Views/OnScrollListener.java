package au.com.welvavan.evie.Views;

import android.view.View;

/**
 * Told of each scroll of an ObservableScrollView or ObservableWebView.
 */
public interface OnScrollListener {

    /**
     * l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the previous
     * ones.
     */
    void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt);
}
