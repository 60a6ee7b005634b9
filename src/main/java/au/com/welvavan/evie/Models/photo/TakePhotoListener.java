/*
 * Forwards a click on the chooser's Take Photo button to its ActivityDelegate's onCameraOption,
 * which checks the camera permission.
 */
package au.com.welvavan.evie.Models.photo;

import android.view.View;

class TakePhotoListener implements View.OnClickListener {

    final ActivityDelegate owner;

    TakePhotoListener(ActivityDelegate ownerDisplay) {
        this.owner = ownerDisplay;
    }

    @Override
    public void onClick(View v) {
        owner.onCameraOption();
    }
}
