/*
 * Starts a new InteractiveSessionFragment for the screen's module and opens it through the host
 * activity.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.fragments.InteractiveSessionFragment;

/**
 * The session panel of a live session: opens the module's interactive session one page deeper.
 */
class SessionStartClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;

    SessionStartClickListener(CoreLayoutFragment theScreen) {
        screen = theScreen;
    }

    @Override
    public void onClick(View view) {
        InteractiveSessionFragment session = new InteractiveSessionFragment();
        // The session gets the module id, value 1 of the screen's module from AppConfig, and a
        // page index one above the current screen's.
        session.setSession(screen.moduleId, AppConfig.getInstance(screen.getActivity()).getValue(screen, 1), screen.pageIndex + 1);
        // The current pageIndex is where the new page opens.
        screen.getHostActivity().openPage(session, screen.pageIndex, true);
    }
}
