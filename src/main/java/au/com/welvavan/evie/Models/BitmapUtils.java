package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmap helpers over the app's download storage directory.
 */
public class BitmapUtils {

    /**
     * Decodes a downloaded file as a mutable bitmap, so callers can draw on it; null when missing.
     */
    public static Bitmap loadBitmap(Context context, String fileName) {
        File file = new File(DeviceUtils.getStorageDir(context), fileName);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
