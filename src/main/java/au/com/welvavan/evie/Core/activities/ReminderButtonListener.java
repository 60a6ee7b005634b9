package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.Views.MessageDialog;

/**
 * The View button of a session reminder: dismisses it and opens the module at stack 1.
 */
class ReminderButtonListener implements View.OnClickListener {

    final BaseActivity activity;
    final MessageDialog dialog;
    final int templateId;
    final int moduleId;

    ReminderButtonListener(BaseActivity theActivity, MessageDialog theDialog, int theTemplateId, int theModuleId) {
        activity = theActivity;
        dialog = theDialog;
        templateId = theTemplateId;
        moduleId = theModuleId;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the reminder does not stay over the module it opens.
        dialog.dismiss();
        activity.notifyMenuFragment(templateId, moduleId, 1, null);
    }
}
