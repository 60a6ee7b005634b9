/*
 * Works like ObservableScrollView, but for a WebView: WebView handles each scroll first, then the
 * scroll is passed with its new and old offsets to the one listener set through
 * setScrollingListener, if any. It also holds the WebCallbacks given at construction.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.webkit.WebView;

import au.com.welvavan.evie.Models.WebCallbacks;

/**
 * A WebView of a web page that tells its scrolling listener of each scroll.
 */
public class ObservableWebView extends WebView {

    final WebCallbacks callbacks;
    private OnScrollListener listener;

    public ObservableWebView(Context context, WebCallbacks callbacks) {
        super(context);
        this.callbacks = callbacks;
    }

    public void setScrollingListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
