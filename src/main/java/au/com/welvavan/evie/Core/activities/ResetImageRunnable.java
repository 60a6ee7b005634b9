/*
 * Resets the given image view to the no_data drawable when run. The runnable only touches the
 * image, not the screen it keeps.
 */
package au.com.welvavan.evie.Core.activities;

import android.widget.ImageView;

import au.gov.qld.qfes.cgesdeploy.R;

/**
 * Puts the no-data image back after its pressed look.
 */
class ResetImageRunnable implements Runnable {

    final CoreLayoutFragment screen;
    final ImageView imageView;

    ResetImageRunnable(CoreLayoutFragment theScreen, ImageView theImageView) {
        screen = theScreen;
        imageView = theImageView;
    }

    @Override
    public void run() {
        imageView.setImageResource(R.drawable.no_data);
    }
}
