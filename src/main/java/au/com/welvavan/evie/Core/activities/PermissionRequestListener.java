package au.com.welvavan.evie.Core.activities;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class PermissionRequestListener implements DialogInterface.OnClickListener {

    final BaseActivity fragment;
    final String permission;
    final int requestCode;

    PermissionRequestListener(BaseActivity theFragment, String thePermission, int theRequestCode) {
        fragment = theFragment;
        permission = thePermission;
        requestCode = theRequestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(fragment, new String[]{permission}, requestCode);
    }
}
