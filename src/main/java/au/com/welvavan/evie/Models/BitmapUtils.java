package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Bitmap helpers: files in the app's download storage directory, server images, and tinted
 * drawables.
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
        // A Canvas can only wrap a mutable bitmap, and decodeFile returns an immutable one unless
        // this is set.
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
        // mutate() gives this drawable its own state, so the colour filter below does not tint
        // other users of the same resource.
        Drawable drawable = context.getResources().getDrawable(drawableRes, context.getTheme()).mutate();
        // Drawables without an intrinsic size report -1, and createBitmap rejects sides under 1,
        // so each side is at least 1 pixel.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        // SRC_IN keeps the drawable's alpha and replaces every colour with the given one.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Loads the server image into the view; crop fills the view, cropping the image to it.
     */
    public static void loadImage(Context context, ImageView view, String imageName, boolean crop) {
        // The name is appended to imageBaseUrl as it is, with no separator or encoding added.
        RequestCreator request = Picasso.with(context).load(ApiEndpoints.imageBaseUrl + imageName);
        if (crop) {
            // fit() waits until the view has been measured and sizes the image to it.
            request.fit().centerCrop();
        }
        request.into(view);
    }

    public static void setBitmap(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

    /** Shows the bitmap cut to the largest circle that fits it. */
    public static void setCircularBitmap(ImageView view, Bitmap bitmap) {
        // The shader starts at the bitmap's top-left corner, so a non-square bitmap gives a circle
        // cut from that corner. For example, 200x100 gives a 100 px circle from the left half.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        view.setImageBitmap(circle);
    }
}
