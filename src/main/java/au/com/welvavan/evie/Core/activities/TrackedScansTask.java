package au.com.welvavan.evie.Core.activities;

import android.content.Context;

import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;
import au.com.welvavan.evie.Models.tasks.ScanTemplateTask;

/**
 * Marks visited the listed modules of a tracked template that the server has seen scanned, so
 * their pages open with the visited tick.
 */
class TrackedScansTask extends ScanTemplateTask {

    final int templateId;

    TrackedScansTask(Context context, int theTemplateId) {
        // The template's module statuses are read once, when the task is built, and handed to the
        // base task with the template id.
        super(context, ModuleStatusManager.getStatusesForTemplate(context, theTemplateId), theTemplateId);
        templateId = theTemplateId;
    }

    @Override
    public void onScansUpdated() {
        Logger.log("Visits of template " + templateId + " updated");
    }
}
