/*
 * Removes a row once its fade-out ends. It reads the row from NewMemberRemoveClickListener and
 * reaches the list builder through that listener's own parent.
 */
package au.com.welvavan.evie.Core.contacts;

import android.animation.Animator;

import au.com.welvavan.evie.Models.AnimatorEndAdapter;

class ResponseAnimationListener extends AnimatorEndAdapter {
    final NewMemberRemoveClickListener parent;

    ResponseAnimationListener(NewMemberRemoveClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        //When animation is complete, remove object
        parent.parent.listBuilder.removeView(parent.row);
    }
}
