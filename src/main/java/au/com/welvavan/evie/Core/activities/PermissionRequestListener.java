/*
 * Dialog button handler that asks the system for one permission on the given activity. The grant
 * or denial is delivered to that activity's permission callback with the same request code.
 */
package au.com.welvavan.evie.Core.activities;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class PermissionRequestListener implements DialogInterface.OnClickListener {

    final BaseActivity activity;
    final String permission;
    final int requestCode;

    PermissionRequestListener(BaseActivity theActivity, String thePermission, int theRequestCode) {
        activity = theActivity;
        permission = thePermission;
        requestCode = theRequestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
