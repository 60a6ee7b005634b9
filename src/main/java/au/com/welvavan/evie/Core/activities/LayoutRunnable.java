package au.com.welvavan.evie.Core.activities;

import android.view.View;

/**
 * Fades out the large-message overlay when its display time is over.
 */
class LayoutRunnable implements Runnable {

    final BaseActivity activity;

    LayoutRunnable(BaseActivity theActivity, View overlay) {
        activity = theActivity;
    }

    @Override
    public void run() {
        // Runs when the display time is over. Removing the overlay is left to the activity.
        activity.removeLargeMessage();
    }
}
