/*
 * Retry button handler for a failure dialog, linking that dialog to the loader whose sync it
 * restarts.
 */
package au.com.welvavan.evie;

import android.view.View;

import au.com.welvavan.evie.Views.MessageDialog;

/**
 * Runs the loader's sync again after a failure.
 */
class RetryListener implements View.OnClickListener {

    private final Loader owner;
    private final MessageDialog dialog;

    RetryListener(Loader owner, MessageDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The failed dialog is dismissed first, so it is gone before the new sync begins.
        dialog.dismiss();
        owner.startSync();
    }
}
