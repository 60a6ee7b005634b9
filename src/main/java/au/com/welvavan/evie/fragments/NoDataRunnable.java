/*
 * A Runnable that, when run, sets the given ImageView's image to the no-data drawable; it keeps
 * the gallery owner alongside the view.
 */
package au.com.welvavan.evie.fragments;

import android.widget.ImageView;

import au.gov.qld.qfes.cgesdeploy.R;

class NoDataRunnable implements Runnable {

    final GalleryFragment owner;
    final ImageView imageView;

    NoDataRunnable(GalleryFragment owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        imageView.setImageResource(R.drawable.no_data);
    }
}
