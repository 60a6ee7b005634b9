package au.com.welvavan.evie.Core.activities;

import android.view.View;
import android.widget.ImageView;

class FirstChildClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;

    FirstChildClickListener(CoreLayoutFragment theScreen) {
        screen = theScreen;
    }

    @Override
    public void onClick (View view) {
        ImageView bookmarkView = (ImageView) screen.actionFavouritesView.getChildAt(0);
        screen.toggleBookmarkDefault(bookmarkView, screen);
    }
}
