package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.tasks.JsonArrayTask;

import org.json.JSONArray;

/**
 * Loads the gallery's media list from its address and hands it, or null on failure, to the page.
 */
class MediaListTask extends JsonArrayTask {

    final GalleryFragment owner;

    MediaListTask(GalleryFragment owner) {
        // The address is read once here, so galleryUrl must be set before the task is built.
        super(owner.galleryUrl);
        this.owner = owner;
    }

    @Override
    public void onLoaded(JSONArray result) {
        owner.showMedia(result);
    }
}
