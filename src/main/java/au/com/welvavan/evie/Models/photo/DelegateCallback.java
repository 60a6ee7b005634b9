/*
 * Receives the finished photo: a decoded bitmap after cropping, and a file URI.
 */
package au.com.welvavan.evie.Models.photo;

import android.graphics.Bitmap;
import android.net.Uri;

public interface DelegateCallback {
    void onBitmapReady(Bitmap bitmap);
    void onUriReady(Uri uri);
}
