package au.com.welvavan.evie.Core.activities;

import android.Manifest;

/**
 * The Yes button of the QR scanner's camera rationale: asks for CAMERA with request code 5.
 */
class CameraPermissionListener extends PermissionRequestListener {

    CameraPermissionListener(BaseActivity theActivity) {
        // Request code 5 marks the camera request in the permission result.
        super(theActivity, Manifest.permission.CAMERA, 5);
    }
}
