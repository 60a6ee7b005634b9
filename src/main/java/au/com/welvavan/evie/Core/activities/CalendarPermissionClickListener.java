/*
 * Adds a module's event to the device calendar when the user confirms the dialog. If calendar
 * write permission is already granted, the event is added straight away. Otherwise the listener
 * either shows an explanation dialog whose buttons use the accept and denied listeners, or asks
 * the fragment to request the permission directly. When a request is made here, the event is not
 * added in the same click.
 */
package au.com.welvavan.evie.Core.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import au.com.welvavan.evie.Models.CalendarEvents;
import au.com.welvavan.evie.Models.layout.ModuleIdentity;
import au.com.welvavan.evie.Views.MessageDialog;
import au.gov.qld.qfes.cgesdeploy.R;

class CalendarPermissionClickListener implements View.OnClickListener {

    /**
     * Fragment used for the context, the permission checks and the permission request.
     */
    final CoreLayoutFragment screen;
    /**
     * Confirmation dialog that was clicked; it is dismissed before any permission dialog appears.
     */
    final MessageDialog dialog;
    /**
     * Supplies the template and module ids that are passed to CalendarEvents.add.
     */
    final ModuleIdentity event;

    CalendarPermissionClickListener(
            CoreLayoutFragment theScreen, MessageDialog theDialog, ModuleIdentity theEvent) {
        screen = theScreen;
        dialog = theDialog;
        event = theEvent;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        // Request code 16 is what the fragment's permission-result callback receives. Adding the
        // event after a fresh grant depends on that callback, not on this listener.
        if (ActivityCompat.checkSelfPermission(screen.getActivity(),
                Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (screen.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                // Show an explanation to the user; the positive button
                // requests the permission again.
                AlertDialog.Builder permissionDialog = new AlertDialog.Builder(screen.getActivity())
                        .setTitle(R.string.permission_denied)
                        .setMessage(R.string.permission_calendar)
                        .setPositiveButton(R.string.permission_yes, new CalendarAcceptListener(this))
                        .setNegativeButton(R.string.permission_no, new CalendarDeniedListener(this))
                        ;
                // The explanation dialog's buttons hold a reference to this listener, which is how
                // they reach the screen.
                permissionDialog.create().show();
            } else {
                // No explanation needed, we can request the permission.
                screen.requestPermissions(
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        16);
            }
        } else {
            // Add event to calendar...
            CalendarEvents.add(screen.getActivity(), event.getTemplateId(), event.getModuleId());
        }
    }
}
