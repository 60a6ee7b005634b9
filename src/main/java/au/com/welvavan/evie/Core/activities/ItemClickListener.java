package au.com.welvavan.evie.Core.activities;

import android.view.View;

/**
 * Runs the page action whose code is the tapped row's tag.
 */
class ItemClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;

    ItemClickListener(CoreLayoutFragment theScreen) {
        screen = theScreen;
    }

    @Override
    public void onClick(View view) {
        // The tag must be an Integer action code. A null or non-Integer tag throws.
        screen.handleAction((Integer) view.getTag());
    }
}
