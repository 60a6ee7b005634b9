package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Scales a photo down for an upload.
 */
public class ImageResizer {

    /**
     * The image at uri as JPEG, scaled down with its shape kept to fit maxHeight by maxWidth, and
     * size by size when size is positive; a smaller image keeps its size. Throws when the image
     * cannot be read.
     */
    public static byte[] resize(Context context, Uri uri, float maxHeight, float maxWidth, int size) throws IOException {
        // A positive size caps both bounds, e.g. bounds of 1024 by 768 with size 500 become 500 by
        // 500.
        if (size > 0) {
            maxHeight = Math.min(maxHeight, size);
            maxWidth = Math.min(maxWidth, size);
        }
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        // The tighter side wins, and the cap at 1 keeps a small image from growing, e.g. 4000x3000
        // into 1000x1000 gives 0.25, so 1000x750.
        float scale = Math.min(1f, Math.min(maxHeight / bitmap.getHeight(), maxWidth / bitmap.getWidth()));
        // Each side is at least 1 pixel, since createScaledBitmap rejects a size of 0.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
