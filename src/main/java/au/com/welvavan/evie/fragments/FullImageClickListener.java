/*
 * Opens the full-screen image activity when a gallery grid item is tapped. It builds the image URL
 * from the endpoint pattern, the project id and the tapped media item's location.
 */
package au.com.welvavan.evie.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.SharedUI.FullImageActivity;

import java.util.Locale;

import org.json.JSONObject;

class FullImageClickListener implements AdapterView.OnItemClickListener {

    final GalleryFragment owner;

    FullImageClickListener(GalleryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        try {
            // start the full screen image activity and pass in the url of the image
            Intent i = new Intent(owner.getActivity(), FullImageActivity.class);
            // The project id is passed first and the item's location last, filling the %s appended
            // to the endpoint pattern. A missing location or an item that is not a JSONObject
            // throws, and the tap then opens nothing.
            i.putExtra("imageUrl", String.format(Locale.ENGLISH, ApiEndpoints.imageUrlFormat + "%s", AppConfig.getInstance(owner.getActivity()).projectId, ((JSONObject) owner.mediaItems.get(pos)).getString("location")));
            owner.getActivity().startActivity(i);
        }
        catch (Exception e)
        {

        }
    }
}
