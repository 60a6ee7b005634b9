/*
 * Receives the photo chooser's result for a WebContentScreen upload request and passes on only the
 * picked photo's Uri to sendPhoto; a Bitmap result is ignored.
 */
package au.com.welvavan.evie.Core.activities;

import android.graphics.Bitmap;
import android.net.Uri;

import au.com.welvavan.evie.Models.photo.DelegateCallback;

/**
 * Sends the photo picked for a web page's upload request.
 */
class UploadPhotoCallback implements DelegateCallback {

    final WebContentScreen screen;

    UploadPhotoCallback(WebContentScreen theScreen) {
        screen = theScreen;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
    }

    @Override
    public void onUriReady(Uri uri) {
        screen.sendPhoto(uri);
    }
}
