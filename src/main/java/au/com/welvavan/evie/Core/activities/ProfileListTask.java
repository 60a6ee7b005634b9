/*
 * Loads a page's profiles from a URL and adds one row per profile to the page's ItemListBuilder.
 * Each row's avatar is fetched from the project's delegate thumbnail path.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import au.com.welvavan.evie.Core.ItemListBuilder;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.UserProfile;
import au.com.welvavan.evie.Models.tasks.ProfilesFetchTask;
import au.gov.qld.qfes.cgesdeploy.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Fills a page's profile list: a row per profile with its avatar, whose tap opens the profile.
 */
class ProfileListTask extends ProfilesFetchTask {

    final CoreLayoutFragment screen;
    final ItemListBuilder builder;

    ProfileListTask(CoreLayoutFragment theScreen, ItemListBuilder theBuilder, String url) {
        // The request is built from the screen's activity at construction time, so the screen must
        // be attached when the task is created.
        super(url, AppConfig.buildRequest(theScreen.getActivity()));
        screen = theScreen;
        builder = theBuilder;
    }

    @Override
    public void onProfilesLoaded(ArrayList<UserProfile> profiles) {
        // Stops on a failed load or on a detached page, since getActivity would give null once the
        // page has been removed.
        if (profiles == null || !screen.isAdded()) {
            return;
        }
        screen.hideEmptyView();
        LayoutInflater inflater = screen.getActivity().getLayoutInflater();
        // Worked example: with project id 12 and image "a.jpg", the avatar URL is baseUrl +
        // "projects/12/delegates/t_a.jpg".
        String avatars = ApiEndpoints.baseUrl + "projects/" + AppConfig.getInstance(screen.getActivity()).projectId + "/delegates/t_";
        for (UserProfile profile : profiles) {
            View row = builder.addItem(inflater, profile.lineOne, profile.lineTwo, new ProfileClickListener(screen, profile.profileId), 0);
            // addItem can give null, and then the row gets no avatar.
            if (row != null) {
                ImageView avatar = (ImageView) row.findViewById(R.id.list_image);
                // The blank thumbnail shows at once, and Picasso replaces it when the download
                // finishes.
                avatar.setImageResource(R.drawable.blank_thumbnail);
                Picasso.with(screen.getActivity()).load(avatars + profile.image).placeholder(R.drawable.blank_thumbnail).into(avatar);
            }
        }
    }
}
