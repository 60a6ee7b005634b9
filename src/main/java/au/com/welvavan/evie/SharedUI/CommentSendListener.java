/*
 * Passes each tap on the comment screen's send button straight to the owning CommentActivity,
 * whose send() does the work.
 */
package au.com.welvavan.evie.SharedUI;

import android.view.View;

/**
 * The send button of CommentActivity.
 */
class CommentSendListener implements View.OnClickListener {

    final CommentActivity owner;

    CommentSendListener(CommentActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.send();
    }
}
