package au.com.welvavan.evie;

import au.com.welvavan.evie.Models.layout.TemplateUpdateTask;

/**
 * Applies Loader's downloaded content patches that changed since they were last applied, then
 * has it open the app.
 */
class PatchUpdateTask extends TemplateUpdateTask {

    private final Loader owner;

    PatchUpdateTask(Loader owner) {
        super(owner, owner.patches, null);
        this.owner = owner;
    }

    @Override
    public void onUpdateComplete() {
        // The app opens only after the patch update has finished.
        owner.openApp();
    }
}
