/*
 * Takes a photo pick through ActivityDelegate, from the chooser dialog to the callback, with
 * Robolectric shadows in place of the gallery and cropper. Each activity the delegate starts for a
 * result is captured, and a reply is fed back through receiveResult, so the delegate's result
 * handling runs as if those activities had answered. The picked image is a generated PNG
 * registered with the shadow content resolver under a content URI. The callback's bitmap and URI
 * land in an array for the assertions.
 */
package au.com.welvavan.evie.Models.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.gov.qld.qfes.cgesdeploy.R;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a photo: the gallery's image goes through CropImage and reaches the callback
 * cropped to the output size.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDelegateTest {

    @Test
    public void galleryPhotoIsCroppedAndDelivered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = Backend.start(context).get();
        // A final array lets the anonymous callback hand back both values.
        final Object[] delivered = new Object[2];
        ActivityDelegate delegate = main.getDelegate(new DelegateCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                delivered[0] = bitmap;
            }

            @Override
            public void onUriReady(Uri uri) {
                delivered[1] = uri;
            }
        });
        // With cropping on, the gallery result goes to CropImage instead of straight to the
        // callback.
        delegate.setCropEnabled(true);
        delegate.showChooser();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser's negative button leads to the gallery pick.
        chooser.findViewById(R.id.message_dialog_negative).performClick();

        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registering the stream lets the delegate read the picked URI as a 600 by 400 PNG.
        shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(600, 400)));
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // The cropper is only created, and the result code and intent it sets are passed back to
        // the delegate.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Bitmap bitmap = (Bitmap) delivered[0];
        // The 600 by 400 input comes back as a 350 by 350 bitmap.
        assertEquals(350, bitmap.getWidth());
        assertEquals(350, bitmap.getHeight());
        // The URI points to a non-empty file written for the crop.
        assertTrue(new File(((Uri) delivered[1]).getPath()).length() > 0);
    }

    /** A real PNG image of the size. */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image encoded by ImageIO is enough to give a PNG that decodes.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
