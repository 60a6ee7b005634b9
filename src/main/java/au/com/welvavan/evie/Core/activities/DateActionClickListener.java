/*
 * Handles taps on one of a module page's two date actions, chosen by the first flag fixed at
 * construction. The first path shows a Yes/No dialog whose Yes hands a ModuleRef of this module to
 * CalendarPermissionClickListener. The second builds a plain-text send intent and starts it
 * through a chooser.
 */
package au.com.welvavan.evie.Core.activities;

import android.content.Intent;
import android.view.View;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DateFormatter;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Views.MessageDialog;

/**
 * A module's date actions: the first offers to add the event to the calendar, the second shares
 * its title and time.
 */
class DateActionClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;
    final int templateId;
    final int moduleId;
    final boolean first;

    DateActionClickListener(CoreLayoutFragment theScreen, int theTemplateId, int theModuleId, boolean isFirst) {
        screen = theScreen;
        templateId = theTemplateId;
        moduleId = theModuleId;
        first = isFirst;
    }

    @Override
    public void onClick(View view) {
        AppConfig config = AppConfig.getInstance(screen.getActivity());
        if (first) {
            MessageDialog alert = new MessageDialog(screen.getActivity());
            alert.setTitle(config.getString(24));
            alert.setMessage("Add this event to your calendar?");
            alert.setNegativeButton("No", null);
            // ModuleRef takes the module id before the template id.
            alert.setPositiveButton("Yes", new CalendarPermissionClickListener(screen, alert, new ModuleRef(moduleId, templateId)));
            alert.show();
        } else {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The shared text is field 1 of the module, a newline, then the formatted date range
            // of the same module.
            share.putExtra(Intent.EXTRA_TEXT, config.getValue(templateId, moduleId, 1) + "\n"
                    + DateFormatter.formatRange(templateId, moduleId, config));
            screen.startActivity(Intent.createChooser(share, config.getString(25)));
        }
    }
}
