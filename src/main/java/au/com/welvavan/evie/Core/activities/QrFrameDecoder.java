package au.com.welvavan.evie.Core.activities;

import android.os.AsyncTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Reads a QR code from one NV21 preview frame of a scanner (its luminance plane) and gives the
 * text, or null when the frame holds none, back to the scanner on the main thread.
 */
class QrFrameDecoder extends AsyncTask<Void, Void, String> {

    final ScannerDialog owner;
    final byte[] frame;
    final int width;
    final int height;

    QrFrameDecoder(ScannerDialog owner, byte[] frame) {
        this.owner = owner;
        this.frame = frame;
        // The size is copied now, so a camera later reopened with another size cannot mismatch
        // this frame.
        width = owner.frameWidth;
        height = owner.frameHeight;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Reads the whole frame's luminance plane from offset 0, without mirroring; the chroma
        // bytes after it are ignored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String text) {
        // Runs on the main thread, where the scanner checks whether its camera still exists.
        owner.onFrameRead(frame, text);
    }
}
