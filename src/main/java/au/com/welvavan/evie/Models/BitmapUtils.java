package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Bitmap helpers: files in the app's download storage directory, and tinted drawables.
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

    /** True when the downloaded file is in the storage directory. */
    public static boolean isAssetCached(String fileName, Context context) {
        return new File(DeviceUtils.getStorageDir(context), fileName).exists();
    }

    /**
     * The drawable drawn in one colour: its shape (alpha) filled with the colour.
     */
    public static Bitmap tintedBitmap(Context context, int drawableRes, int color) {
        Drawable drawable = context.getResources().getDrawable(drawableRes, context.getTheme()).mutate();
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap getTintedBitmap(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap tint(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }
}
