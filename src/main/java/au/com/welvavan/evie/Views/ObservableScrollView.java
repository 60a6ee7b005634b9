/*
 * Extends ScrollView only to forward scrolls: after the normal handling, the listener, if one is
 * set, gets this view with the new and old horizontal and vertical offsets.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener of each scroll.
 */
public class ObservableScrollView extends ScrollView {

    private OnScrollListener listener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnScrollListener listener) {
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
