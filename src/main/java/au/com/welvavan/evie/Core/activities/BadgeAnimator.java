/*
 * Pops a badge into view: it is made visible at 10% scale and rotated -90 degrees, then animated
 * to full size and upright with an overshoot, so it briefly grows past full size before settling.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import au.com.welvavan.evie.Views.BadgeView;

class BadgeAnimator implements Runnable {

    final CoreLayoutFragment screen;
    final BadgeView badge;

    BadgeAnimator(CoreLayoutFragment theScreen, BadgeView theBadge) {
        screen = theScreen;
        badge = theBadge;
    }

    @Override
    public void run () {

        // Prepare the View for the animation
        badge.setVisibility(View.VISIBLE);
        badge.setScaleX(0.1f);
        badge.setScaleY(0.1f);
        badge.setRotation(-90f);

        // Animate the View
        badge.animate().setInterpolator(new OvershootInterpolator()).scaleX(1.0f).scaleY(1.0f).rotation(0f).start();
    }
}
