/*
 * Passes each tap on the post button to the owning PostStatusActivity, whose post() reads and
 * sends the text.
 */
package au.com.welvavan.evie.SharedUI;

import android.view.View;

/**
 * The post button of PostStatusActivity.
 */
class PostStatusClickListener implements View.OnClickListener {

    final PostStatusActivity owner;

    PostStatusClickListener(PostStatusActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.post();
    }
}
