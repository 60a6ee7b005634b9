package au.com.welvavan.evie.Core.activities;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

/**
 * Test helper: camera preview frames (NV21) as the scanner's camera delivers them.
 */
final class QrFrames {

    private QrFrames() {
    }

    /** A frame showing the text as a QR code, dark on white in the middle of the picture. */
    static byte[] code(String text, int width, int height) throws WriterException {
        // The code fills three quarters of the shorter side; for 640x480 that is 360 pixels, which
        // leaves a quiet margin around it.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = blank(width, height);
        // The code is centred using the matrix size the writer returned, not the size that was
        // asked for.
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only the luminance plane is written. 16 is video-range black, and the chroma
                    // stays neutral.
                    frame[(top + y) * width + left + x] = 16;
                }
            }
        }
        return frame;
    }

    /** A white frame: full luminance plane, neutral chroma. */
    static byte[] blank(int width, int height) {
        // An NV21 frame is a full luminance plane plus interleaved VU at quarter resolution, so
        // 640x480 takes 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 235 is video-range white.
        Arrays.fill(frame, 0, width * height, (byte) 235);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }
}
