package au.com.welvavan.evie.Core;

import android.content.Context;
import android.support.v4.app.Fragment;

import au.com.welvavan.evie.Models.ActivityCallbacks;
import au.com.welvavan.evie.Models.l.RequirementCheckTask;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.gov.qld.qfes.cgesdeploy.R;

/**
 * Opens a module's page once the sessions and links it needs are visited: a progress dialog while
 * the visits are fetched from the server, and a dialog instead of the page when they are not met.
 */
class RequirementGate extends RequirementCheckTask {

    final Context context;
    final ActivityCallbacks callbacks;
    final Fragment page;
    final int pageIndex;

    /**
     * The item goes to the super class, which checks its requirements. The page is kept and opened
     * only if that check succeeds.
     */
    RequirementGate(Context context, ActivityCallbacks callbacks, ModuleRef item, Fragment page, int pageIndex) {
        super(context, item);
        this.context = context;
        this.callbacks = callbacks;
        this.page = page;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onRequirementsMet() {
        // The progress stays up until onResult hides it.
        callbacks.showProgress(null, false);
    }

    @Override
    public void onResult(boolean result) {
        // The progress is hidden before either outcome, so it never stays over the page or the
        // dialog.
        callbacks.hideProgress();
        if (result) {
            callbacks.openPage(page, pageIndex, true);
        } else {
            // When the requirements are not met, this dialog is shown in place of the page.
            callbacks.showOkDialog(context.getString(R.string.requirements_title), context.getString(R.string.requirements_message));
        }
    }
}
