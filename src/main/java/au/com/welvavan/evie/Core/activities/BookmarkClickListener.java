/*
 * Toggles the bookmark state when the favourites action is tapped, handing the favourites
 * container's first child to the screen as the icon to update.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.View;
import android.widget.ImageView;

class BookmarkClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;

    BookmarkClickListener(CoreLayoutFragment theScreen) {
        screen = theScreen;
    }

    @Override
    public void onClick (View view) {
        // Assumes the first child is an ImageView; any other view type throws ClassCastException.
        ImageView bookmarkView = (ImageView) screen.actionFavouritesView.getChildAt(0);
        screen.toggleBookmarkDefault(bookmarkView, screen);
    }
}
