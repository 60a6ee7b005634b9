package au.com.welvavan.evie.Core.activities;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.support.v4.app.FragmentManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.io.IOException;

import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Views.BaseDialog;
import au.gov.qld.qfes.cgesdeploy.R;

/**
 * Camera QR scanner: shows the platform camera's preview, decodes its frames with ZXing off the
 * main thread and gives the first code read to the host's handleQrCode, which dismisses it. The
 * camera is held from show to dismiss.
 */
class ScannerDialog extends BaseDialog {

    final BaseActivity context;
    final BaseActivity callbacks;
    final TextView hint;
    /** Open while the dialog is showing and no code has been read yet. */
    Camera camera;
    /** Set while the preview surface exists. */
    SurfaceHolder surface;
    /**
     * Preview size of the open camera, which each decoder copies when it is created.
     */
    int frameWidth;
    int frameHeight;

    /** The scanner draws its own preview, so it hosts no fragment in the manager it is given. */
    ScannerDialog(BaseActivity context, BaseActivity callbacks, FragmentManager fragmentManager) {
        super(context);
        this.context = context;
        this.callbacks = callbacks;
        setContentView(R.layout.dialog_scanner);
        hint = (TextView) findViewById(R.id.scanner_hint);
        SurfaceView preview = (SurfaceView) findViewById(R.id.scanner_preview);
        preview.getHolder().addCallback(new ScannerSurfaceCallback(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera is opened on start, so a dialog that is not showing never holds it.
        openCamera();
    }

    @Override
    protected void onStop() {
        // Released before the superclass stops, so the camera is free while the dialog is hidden.
        releaseCamera();
        super.onStop();
    }

    /** Opens the back camera (or the first one) with one frame buffer that the decoder hands back. */
    void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int count = Camera.getNumberOfCameras();
            // Falls back to camera 0 when no camera faces back.
            int id = 0;
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    break;
                }
            }
            camera = Camera.open(id);
            if (count > 0) {
                Camera.getCameraInfo(id, info);
                camera.setDisplayOrientation(displayOrientation(info));
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            frameWidth = size.width;
            frameHeight = size.height;
            camera.setPreviewCallbackWithBuffer(new ScannerFrameCallback(this));
            // Holds one NV21 frame at 12 bits per pixel: 640x480 takes 640*480*12/8 = 460800
            // bytes.
            camera.addCallbackBuffer(new byte[frameWidth * frameHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
        } catch (RuntimeException e) {
            // In use by another app, refused by policy, or no camera at all.
            Logger.warn("Camera unavailable: " + e.getMessage());
            // Drops a half-set-up camera, so that a later start can try again.
            releaseCamera();
            hint.setText(R.string.scanner_no_camera);
            return;
        }
        // The surface may not exist yet; in that case surfaceCreated starts the preview.
        startPreview();
    }

    /** The rotation that shows the camera's image upright in the current window orientation. */
    int displayOrientation(Camera.CameraInfo info) {
        // getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = context.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored, so the sum is turned back: orientation 270
            // with degrees 90 gives (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Adding 360 keeps a negative difference in range: orientation 90 with degrees 270 gives
        // 180.
        return (info.orientation - degrees + 360) % 360;
    }

    /** Starts the preview once both the camera and its surface exist. */
    void startPreview() {
        if (camera != null && surface != null) {
            try {
                camera.setPreviewDisplay(surface);
                camera.startPreview();
            } catch (IOException e) {
                Logger.warn("Camera preview failed: " + e.getMessage());
            }
        }
    }

    void releaseCamera() {
        if (camera != null) {
            // Unhooked before release, so that no frame callback reaches a released camera.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * A decoded frame: no code hands the buffer back for the next frame, a code closes the camera
     * and is delivered. Results arriving after a dismiss are dropped.
     */
    void onFrameRead(byte[] frame, String text) {
        if (camera == null) {
            return;
        }
        if (text == null) {
            // Gives the single buffer back; without this no further frames arrive.
            camera.addCallbackBuffer(frame);
        } else {
            // Released before delivery, so any later decoder result finds camera null and is
            // dropped.
            releaseCamera();
            deliver(text);
        }
    }

    void deliver(String text) {
        callbacks.handleQrCode(context, text);
    }
}
