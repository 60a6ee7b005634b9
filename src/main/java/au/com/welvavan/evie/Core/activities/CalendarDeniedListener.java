/*
 * Negative-button handler for the calendar permission explanation dialog. It only shows a short
 * toast using the calendar-unavailable string and makes no further permission request.
 */
package au.com.welvavan.evie.Core.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import au.gov.qld.qfes.cgesdeploy.R;

class CalendarDeniedListener implements DialogInterface.OnClickListener {

    final CalendarPermissionClickListener parent;

    CalendarDeniedListener(CalendarPermissionClickListener theParent) {
        parent = theParent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(parent.screen.getActivity(),
                parent.screen.getResources().getString(R.string.permission_unable_calendar),
                Toast.LENGTH_SHORT).show();
    }
}
