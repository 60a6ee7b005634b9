/*
 * Posts images as multipart uploads through one shared AsyncHttpClient. uploadImage reads a picked
 * photo by URI, resizes it with ImageResizer and sends it as upload.jpg; uploadProfilePhoto
 * encodes a bitmap as PNG and sends it as profile.png with the project and profile ids. Both
 * return once the post is queued, and report an exception raised before that through the handler
 * as a 500 failure.
 */
package au.com.welvavan.evie.Models.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import au.com.welvavan.evie.Models.ImageResizer;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUploader {

    /**
     * Shared by every upload in the process.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * The caller's params is changed: a "file" part is added to it before posting.
     */
    public static void uploadImage(
            final Context context,
            final String url,
            final Uri photoUri,
            RequestParams params,
            int photoSize,
            float photoMinSize,
            float photoBgWhiteMargin,
            ResponseHandlerInterface handler
    ) {
        try {

            // read the image bounds
            System.gc();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the dimensions into options.outWidth and outHeight, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            InputStream boundsStream = context.getContentResolver().openInputStream(photoUri);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();
            if (photoMinSize > 0 && photoBgWhiteMargin > 0 && options.outHeight <= photoMinSize && options.outWidth <= photoBgWhiteMargin) {
            }
            // photoMinSize, photoBgWhiteMargin and photoSize are passed to ImageResizer in that
            // order.
            byte[] bytes = ImageResizer.resize(context, photoUri, photoMinSize, photoBgWhiteMargin, photoSize);

            params.put("file", new ByteArrayInputStream(bytes), "upload.jpg");
            client.post(url, params, handler);
        } catch (Exception e) {
            // Failures are reported with code 500 and empty headers and body, through the same
            // handler a success would use.
            handler.sendFailureMessage(500, new Header[0], new byte[0], e);
        }
    }

    public static void uploadProfilePhoto(
            final String url,
            final Bitmap bitmap,
            final String projectId,
            final String evieId,
            final ResponseHandlerInterface handler
    ) {
        try {
            final RequestParams params = new RequestParams();
            params.put("profileId", evieId);
            params.put("projectId", projectId);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 90 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
            byte[] bytes = outStream.toByteArray();
            params.put("file", new ByteArrayInputStream(bytes), "profile.png");
            // The bitmap is recycled on success and on failure alike, so callers must not draw or
            // reuse it after this call.
            bitmap.recycle();
            client.post(url, params, handler);
        } catch (Exception e) {
            bitmap.recycle();
            handler.sendFailureMessage(500, new Header[0], new byte[0], e);
        }
    }

}
