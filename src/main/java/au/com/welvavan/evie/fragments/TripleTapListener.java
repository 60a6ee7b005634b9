/*
 * Counts clicks in the gallery owner's shared noDataTaps counter. On every third click it resets
 * the counter and asks the owner to show the placeholder in the given image view.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.ImageView;

class TripleTapListener implements View.OnClickListener {
    final GalleryFragment owner;
    final ImageView imageView;

    TripleTapListener(GalleryFragment owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {

        owner.noDataTaps++;
        if(owner.noDataTaps == 3)
        {
            // third tap: reset the counter and show the placeholder
            owner.noDataTaps = 0;
            owner.showPlaceholder(imageView);
        }
    }
}
