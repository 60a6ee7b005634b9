package au.com.welvavan.evie.Core.activities;

import au.com.welvavan.evie.Models.tasks.AppInitTask;

/**
 * A pull-to-refresh page's sync with the server; then the page shows its rows again and stops
 * its spinner.
 */
class RefreshSyncTask extends AppInitTask {

    final RefreshModuleScreen screen;

    RefreshSyncTask(RefreshModuleScreen theScreen) {
        super(theScreen.getActivity());
        screen = theScreen;
    }

    @Override
    public void onInitResult(int statusCode, String message) {
        // The rows are rebuilt even after a failed sync, from the local content. A page detached
        // meanwhile is skipped.
        if (screen.isAdded()) {
            screen.showRows();
            screen.swipeRefresh.setRefreshing(false);
        }
    }
}
