package au.com.welvavan.evie.SharedUI;

import android.view.View;

/**
 * A comment's author name: returns that author's profile from CommentActivity.
 */
class AuthorClickListener implements View.OnClickListener {

    final CommentActivity owner;
    final String profileId;

    AuthorClickListener(CommentActivity owner, String profileId) {
        this.owner = owner;
        this.profileId = profileId;
    }

    @Override
    public void onClick(View v) {
        // The id was fixed when the row was built, so the tap returns that row's author.
        owner.openAuthor(profileId);
    }
}
