/*
 * Web popup opened by an access code request after a first-time login. It keeps the request that
 * opened it and does nothing when the popup reports a result.
 */
package au.com.welvavan.evie.Core.activities;

import android.content.Context;

import au.com.welvavan.evie.Views.WebPopupDialog;

class LoadingDialog extends WebPopupDialog {

    final AccessCodeRequest request;

    LoadingDialog(AccessCodeRequest theRequest, Context context, String url, boolean allowClose) {
        super(context, url, allowClose);
        request = theRequest;
    }

    @Override
    protected void onResult (boolean allowed) {

    }
}
