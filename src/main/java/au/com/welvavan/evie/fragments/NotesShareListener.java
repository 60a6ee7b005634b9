/*
 * Sends the note's current text as a plain-text share intent; createChooser with a null title
 * makes the user pick the app each time.
 */
package au.com.welvavan.evie.fragments;

import android.content.Intent;
import android.view.View;

/**
 * Shares the note's text through the chooser.
 */
class NotesShareListener implements View.OnClickListener {

    final NotesFragment fragment;

    NotesShareListener(NotesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, fragment.notesEdit.getText().toString());
        fragment.startActivity(Intent.createChooser(share, null));
    }
}
