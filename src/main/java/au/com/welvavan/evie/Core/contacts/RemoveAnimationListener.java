/*
 * Completes a member removal after the fade: when the animation ends, the row is taken out of the
 * list builder that MemberRemoveClickListener was given.
 */
package au.com.welvavan.evie.Core.contacts;

import android.animation.Animator;

import au.com.welvavan.evie.Models.AnimatorEndAdapter;

class RemoveAnimationListener extends AnimatorEndAdapter {

    final MemberRemoveClickListener parent;

    RemoveAnimationListener(MemberRemoveClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        //When animation is complete, remove object
        parent.listBuilder.removeView(parent.row);
    }
}
