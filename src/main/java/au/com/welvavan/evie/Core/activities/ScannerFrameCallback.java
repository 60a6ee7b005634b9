package au.com.welvavan.evie.Core.activities;

import android.hardware.Camera;
import android.os.AsyncTask;

/**
 * Sends each preview frame of a scanner's camera to be decoded. The camera has one buffer, so
 * no new frame arrives until the decoder hands it back.
 */
class ScannerFrameCallback implements Camera.PreviewCallback {

    final ScannerDialog owner;

    ScannerFrameCallback(ScannerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Decoding runs on the thread pool, off the main thread. Because there is a single buffer,
        // at most one decode runs at a time.
        new QrFrameDecoder(owner, data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
