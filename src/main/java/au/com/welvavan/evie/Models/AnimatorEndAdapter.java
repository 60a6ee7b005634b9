package au.com.welvavan.evie.Models;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * A platform animator listener whose subclasses act when the animation ends.
 */
public abstract class AnimatorEndAdapter extends AnimatorListenerAdapter {

    /**
     * Subclasses override this; the other events stay no-ops from AnimatorListenerAdapter.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
    }
}
