package au.com.welvavan.evie;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store page of a required update and closes the loader.
 */
class StoreLinkListener implements View.OnClickListener {

    private final Loader owner;
    private final String storeLink;

    StoreLinkListener(Loader owner, String storeLink) {
        this.owner = owner;
        this.storeLink = storeLink;
    }

    @Override
    public void onClick(View v) {
        owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
        // The loader closes after the store opens, so going back does not return to it.
        owner.finish();
    }
}
