/*
 * Reacts to the app-init result for a SyncFragment. It hides the activity's progress if asked to,
 * and on a 200 with reload set it clears the cached config and reloads the menu.
 */
package au.com.welvavan.evie.Core.activities;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.tasks.AppInitTask;

/**
 * The menu's sync with the server; reloads the menu when asked.
 */
class MenuSyncTask extends AppInitTask {

    private final SyncFragment owner;
    private final boolean hideProgress;
    private final boolean reload;

    MenuSyncTask(SyncFragment owner, boolean hideProgress, boolean reload) {
        super(owner.getActivity());
        this.owner = owner;
        this.hideProgress = hideProgress;
        this.reload = reload;
    }

    @Override
    public void onInitResult(int statusCode, String message) {
        // A fragment that is detached before the result arrives has no activity, so the result is
        // ignored.
        if (owner.getActivity() == null) {
            return;
        }
        if (hideProgress) {
            ((BaseActivity) owner.getActivity()).hideProgress();
        }
        if (reload && statusCode == 200) {
            AppConfig.reset();
            owner.reload();
        }
    }
}
