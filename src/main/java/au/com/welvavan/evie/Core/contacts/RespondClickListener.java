/*
 * Starts the crisis response by moving the screen to state 1, which handleAction stores before it
 * rebuilds the list.
 */
package au.com.welvavan.evie.Core.contacts;

import android.view.View;

class RespondClickListener implements View.OnClickListener {

    final CrisisResponseScreen screen;

    RespondClickListener(CrisisResponseScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.listBuilder.clear();
        screen.handleAction(1);
    }
}
