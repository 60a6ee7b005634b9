package au.com.welvavan.evie.Views;

import android.view.View;

/**
 * Closes the action sheet, then runs the tapped row's own listener.
 */
class SheetRowClickListener implements View.OnClickListener {

    final ActionSheet owner;
    final View.OnClickListener listener;

    SheetRowClickListener(ActionSheet owner, View.OnClickListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The sheet closes even when the row has no listener of its own.
        owner.dismiss();
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
