// Stand-in for the Android support library's ContextCompat: hands on to the platform
// Context permission check.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Context helpers.
 */
public class ContextCompat {

    /** PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
