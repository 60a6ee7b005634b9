/*
 * Runs when the overlay's fade-out animation ends and detaches the overlay view from whatever
 * parent holds it.
 */
package au.com.welvavan.evie.Core.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Removes the faded-out large-message overlay from its parent.
 */
class AnimationEndListener extends AnimatorListenerAdapter {

    final View view;

    AnimationEndListener(BaseActivity theActivity, View theView) {
        view = theView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ViewGroup parent = (ViewGroup) view.getParent();
        // A view that is already detached has no parent, so it is not removed twice.
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
