package au.com.welvavan.evie.Core.activities;

import android.view.SurfaceHolder;

/**
 * Starts a scanner's camera preview when its surface appears and stops it when it goes.
 */
class ScannerSurfaceCallback implements SurfaceHolder.Callback {

    final ScannerDialog owner;

    ScannerSurfaceCallback(ScannerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface or the camera may arrive first; startPreview waits until both exist.
        owner.surface = holder;
        owner.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        owner.surface = null;
        // Only the preview stops; the camera stays open, so a new surface can restart it.
        if (owner.camera != null) {
            owner.camera.stopPreview();
        }
    }
}
