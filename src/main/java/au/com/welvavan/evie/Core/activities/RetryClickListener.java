package au.com.welvavan.evie.Core.activities;

import android.view.View;
import android.widget.ImageView;

/**
 * Counts taps on the no-data image; each third tap shows its pressed look.
 */
class RetryClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;
    final ImageView imageView;
    int taps;

    RetryClickListener(CoreLayoutFragment theScreen, ImageView theImageView) {
        screen = theScreen;
        imageView = theImageView;
    }

    @Override
    public void onClick(View view) {
        taps++;
        // Taps 3, 6, 9 and so on show the pressed look; other taps only count. This listener never
        // resets the count.
        if (taps % 3 == 0) {
            screen.showNoData(imageView);
        }
    }
}
