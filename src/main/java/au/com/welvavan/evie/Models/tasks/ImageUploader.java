package au.com.welvavan.evie.Models.tasks;

import a.a.a.a.e_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import au.com.welvavan.evie.Models.ImageResizer;

import com.d.a.a.a_2;
import com.d.a.a.ae;
import com.d.a.a.g;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ImageUploader {

    private static a_2 client = new a_2();

    public static void uploadImage(
            final Context context,
            final String parentId,
            final Uri photoUri,
            ae params,
            int photoSize,
            float photoMinSize,
            float photoBgWhiteMargin,
            g handler
    ) {
        try {

            // read the image bounds
            System.gc();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(context.getContentResolver().openInputStream(photoUri), null, options);
            if (photoMinSize > 0 && photoBgWhiteMargin > 0 && options.outHeight <= photoMinSize && options.outWidth <= photoBgWhiteMargin) {
            }
            byte[] bytes = ImageResizer.resize(context, photoUri, photoMinSize, photoBgWhiteMargin, photoSize);

            params.a("file", new ByteArrayInputStream(bytes), "upload.jpg");
            client.a(parentId, params, handler);
        } catch (Exception e) {
            handler.a(500, new e_2[0], new byte[0], e);
        }
    }

    public static void uploadProfilePhoto(
            final String parentId,
            final Bitmap bitmap,
            final String projectId,
            final String evieId,
            final g handler
    ) {
        try {
            final ae params = new ae();
            params.a("profileId", evieId);
            params.a("projectId", projectId);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
            byte[] bytes = outStream.toByteArray();
            params.a("file", new ByteArrayInputStream(bytes), "profile.png");
            bitmap.recycle();
            client.a(parentId, params, handler);
        } catch (Exception e) {
            bitmap.recycle();
            handler.a(500, new e_2[0], new byte[0], e);
        }
    }

}
