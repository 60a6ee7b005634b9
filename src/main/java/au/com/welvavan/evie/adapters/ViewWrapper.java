/*
 * Holds a LinearLayout container, either inflated from the wrapper layout or adopted from an
 * existing view, and refills it with whatever views it is given.
 */
package au.com.welvavan.evie.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import au.gov.qld.qfes.cgesdeploy.R;

public class ViewWrapper {

    private LinearLayout container;
    private int layoutRes = R.layout.wrapper;

    public ViewWrapper(Context context) {
        container = (LinearLayout) LayoutInflater.from(context).inflate(layoutRes, null);
    }

    public ViewWrapper(View oldContainer) {
        container = (LinearLayout) oldContainer;
    }

    /**
     * The container is cleared first, so each call replaces earlier children; views are added in
     * argument order.
     */
    public View wrapViews(View... views) {
        container.removeAllViews();
        for (View view : views) {
            container.addView(view);
        }
        return container;
    }

}
