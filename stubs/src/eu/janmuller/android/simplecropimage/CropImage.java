// Stand-in for the simplecropimage library's CropImage activity: crops the image file named by
// the "image-path" extra without showing a cropping screen.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Centre-crops the image at "image-path" to aspectX:aspectY (or to the outputX:outputY shape),
 * scales it to outputX by outputY when "scale" is true (the default), and writes it back to the
 * same path as JPEG. Returns RESULT_OK with "image-path", or RESULT_CANCELED when the image
 * cannot be read or written.
 */
public class CropImage extends Activity {

    private static final String IMAGE_PATH = "image-path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String path = in.getStringExtra(IMAGE_PATH);
        int outX = in.getIntExtra("outputX", 0);
        int outY = in.getIntExtra("outputY", 0);
        int aspectX = in.getIntExtra("aspectX", 0);
        int aspectY = in.getIntExtra("aspectY", 0);
        boolean scale = in.getBooleanExtra("scale", true);
        if (aspectX <= 0 || aspectY <= 0) {
            aspectX = outX;
            aspectY = outY;
        }
        if (path != null && crop(path, aspectX, aspectY, outX, outY, scale)) {
            setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static boolean crop(String path, int aspectX, int aspectY, int outX, int outY, boolean scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (outX > 0 && outY > 0
                && options.outWidth / (sample * 2) >= outX && options.outHeight / (sample * 2) >= outY) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return false;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropW = width;
        int cropH = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                cropW = Math.max(1, (int) ((long) height * aspectX / aspectY));
            } else {
                cropH = Math.max(1, (int) ((long) width * aspectY / aspectX));
            }
        }
        Bitmap result = Bitmap.createBitmap(source, (width - cropW) / 2, (height - cropH) / 2, cropW, cropH);
        if (scale && outX > 0 && outY > 0) {
            result = Bitmap.createScaledBitmap(result, outX, outY, true);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
