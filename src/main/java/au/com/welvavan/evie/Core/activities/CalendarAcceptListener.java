/*
 * When the user accepts the calendar rationale, asks again for WRITE_CALENDAR through the parent's
 * screen fragment, so the answer comes back to that fragment with request code 16.
 */
package au.com.welvavan.evie.Core.activities;

import android.Manifest;
import android.content.DialogInterface;

/**
 * The calendar rationale's yes: asks for the calendar permission again.
 */
class CalendarAcceptListener implements DialogInterface.OnClickListener {

    final CalendarPermissionClickListener parent;

    CalendarAcceptListener(CalendarPermissionClickListener theParent) {
        parent = theParent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.screen.requestPermissions(new String[] {Manifest.permission.WRITE_CALENDAR}, 16);
    }
}
