/*
 * Constructing it is enough. The constructor shows the dialog and registers this object as the Ok
 * handler, so the dialog and the later profile request share the fields captured here.
 */
package au.com.welvavan.evie.Core.activities;

import android.app.Activity;
import android.view.View;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Views.MessageDialog;

/**
 * Tells a logged-out user that a profile needs a login. When they are logged in by the time they
 * press Ok, the profile opens.
 */
class LoginRedirect implements View.OnClickListener {

    final BaseActivity host;
    final Activity context;
    final String profileId;
    final int stackId;
    final boolean forceWeb;
    final MessageDialog dialog;

    LoginRedirect(BaseActivity theHost, BaseActivity callbacks, Activity theContext, String theProfileId, int theStackId, boolean theForceWeb) {
        host = theHost;
        context = theContext;
        profileId = theProfileId;
        stackId = theStackId;
        forceWeb = theForceWeb;

        dialog = new MessageDialog(theContext);
        dialog.setTitle("Login required");
        dialog.setMessage("You must be logged in to view this profile");
        dialog.setPositiveButton("Ok", this);
        dialog.setSingleButton();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // If the user is still logged out, Ok only closes the dialog and openProfile is never
        // called.
        if (AppConfig.getInstance(context).isLoggedIn()) {
            // The context, stack id and forceWeb flag given at construction are passed on
            // unchanged.
            host.openProfile(context, profileId, stackId, forceWeb);
        }
    }
}
