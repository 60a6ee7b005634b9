/*
 * Click listener that ends the activity it was given.
 */
package au.com.welvavan.evie.SharedUI;

import android.app.Activity;
import android.view.View;

/**
 * Closes the activity it belongs to.
 */
class CloseClickListener implements View.OnClickListener {

    final Activity owner;

    CloseClickListener(Activity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // No result is set here, so the opener receives whatever result was set earlier.
        owner.finish();
    }
}
