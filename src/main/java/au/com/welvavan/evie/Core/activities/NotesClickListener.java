/*
 * Opens the notes page for the current module's state at the screen's page index, passing true to
 * the host's openPage.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.fragments.NotesFragment;

class NotesClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;

    NotesClickListener(CoreLayoutFragment theScreen) {
        screen = theScreen;
    }

    @Override
    public void onClick(View view) {
        // Show notes page
        NotesFragment fragment = new NotesFragment();
        fragment.setNote(screen.moduleState);
        screen.getHostActivity().openPage(fragment, screen.pageIndex, true);
    }
}
