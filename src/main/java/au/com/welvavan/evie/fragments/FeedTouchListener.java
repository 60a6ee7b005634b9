package au.com.welvavan.evie.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * The feed's post box: lifting the finger on it opens the status box from where it was touched.
 */
class FeedTouchListener implements View.OnTouchListener {

    final FeedFragment fragment;

    FeedTouchListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Raw coordinates are on the screen, so the status box opens from the spot that was
            // touched.
            fragment.startPostStatus(v, (int) event.getRawX(), (int) event.getRawY());
        }
        // Every event is taken so that the lift arrives here. This also means the view's own click
        // handling never runs.
        return true;
    }
}
