package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.fragments.InteractiveSessionFragment;

/**
 * The session panel of a finished session: opens the module's interactive session, which shows
 * its results, one page deeper.
 */
class SessionResultClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;

    SessionResultClickListener(CoreLayoutFragment theScreen) {
        screen = theScreen;
    }

    @Override
    public void onClick(View view) {
        InteractiveSessionFragment session = new InteractiveSessionFragment();
        session.setSession(screen.moduleId, AppConfig.getInstance(screen.getActivity()).getValue(screen, 1), screen.pageIndex + 1);
        screen.getHostActivity().openFragment(session, screen.pageIndex, true);
    }
}
