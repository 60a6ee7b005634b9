package au.com.welvavan.evie.Core.activities;

import android.Manifest;
import android.support.v4.app.FragmentManager;

import au.com.welvavan.evie.Views.DialogListener;
import au.gov.qld.qfes.cgesdeploy.R;

/**
 * The QR scanner for a page that reads the code itself: the text goes to the page's
 * DialogListener instead of the host's QR routes. It asks for the camera itself, because
 * showPageScanner does not.
 */
class PageScannerDialog extends ScannerDialog {

    /**
     * Not the host's scanner code 5, whose grant opens the host's own scanner; after this grant
     * the page scans again.
     */
    static final int CAMERA_REQUEST = 6;

    /**
     * Receives the scanned text in place of the host's handleQrCode.
     */
    final DialogListener listener;

    PageScannerDialog(BaseActivity context, BaseActivity callbacks, FragmentManager fragmentManager, DialogListener listener) {
        super(context, callbacks, fragmentManager);
        this.listener = listener;
    }

    /** Without the camera permission nothing shows; the request (or its rationale) does instead. */
    @Override
    public void show() {
        // The permission request is given this dialog's own code 6, not the host's 5.
        if (context.requestPermission(Manifest.permission.CAMERA, CAMERA_REQUEST, R.string.permission_scanner)) {
            super.show();
        }
    }

    /**
     * By the time this runs, onFrameRead has already released the camera.
     */
    @Override
    void deliver(String text) {
        // The page gets the text before the dialog closes; dismiss then only closes the window.
        listener.onQrResult(text);
        dismiss();
    }
}
