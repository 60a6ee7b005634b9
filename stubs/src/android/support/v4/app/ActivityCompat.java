// Stand-in for the Android support library's ActivityCompat: hands on to the platform
// Activity permission calls.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission requests for an Activity. checkSelfPermission comes from ContextCompat.
 * Before API 23 permissions are granted at install, so there is nothing to request.
 */
public class ActivityCompat extends ContextCompat {

    /** Asks for the permissions; the answer arrives in the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 no result is delivered, unlike the support library.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /** Whether the user refused the permission before and an explanation should be shown. */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }
}
