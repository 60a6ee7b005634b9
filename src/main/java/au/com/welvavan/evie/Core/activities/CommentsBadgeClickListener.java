/*
 * Opens the comments page for the screen's template, module and page index. It then resets the
 * tapped comments badge to its grey colours, using the action bar background as the badge's second
 * colour.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.Views.BadgeView;
import au.gov.qld.qfes.cgesdeploy.R;

class CommentsBadgeClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;

    CommentsBadgeClickListener(CoreLayoutFragment theScreen) {
        screen = theScreen;
    }

    @Override
    public void onClick(View view) {
        screen.getHostActivity().openComment(screen.template.id, screen.moduleId, screen.pageIndex);

        // Set badge color back to grey
        BadgeView badge = (BadgeView) view.findViewById(R.id.action_bar_comments_badge);
        badge.setColors(0xFF7E7E7E, screen.getResources().getColor(R.color.actionBarBackground));
    }
}
