/*
 * Handles the yes button of the camera-permission explanation dialog by requesting the camera
 * permission with code 23; ActivityDelegate.onRequestPermissionsResult handles the answer once the
 * host forwards it.
 */
package au.com.welvavan.evie.Models.photo;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class PermissionListener implements DialogInterface.OnClickListener {

    final ActivityDelegate owner;

    PermissionListener(ActivityDelegate ownerDisplay) {
        this.owner = ownerDisplay;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(owner.activity, new String[]{Manifest.permission.CAMERA}, 23);
    }
}
