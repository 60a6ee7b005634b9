/*
 * Forwards a click on the chooser's gallery button to its ActivityDelegate's onGalleryOption.
 */
package au.com.welvavan.evie.Models.photo;

import android.view.View;

class GalleryListener implements View.OnClickListener {

    final ActivityDelegate owner;

    GalleryListener(ActivityDelegate ownerDisplay) {
        this.owner = ownerDisplay;
    }

    @Override
    public void onClick(View v) {
        owner.onGalleryOption();
    }
}
