package au.com.welvavan.evie.Views;

import android.view.View;

/**
 * A page's header: its view, moved by the scroll listeners for the parallax effect.
 */
public interface HeaderView {

    View getView();

    /**
     * The scroll listeners supply offset; how the header moves for it is up to the implementation.
     */
    void setParallaxOffset(int offset);
}
