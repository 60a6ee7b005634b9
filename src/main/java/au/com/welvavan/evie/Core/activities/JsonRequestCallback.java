/*
 * Passes the JSON result of a fetch to the screen's handleFetchResponse, including a null result.
 */
package au.com.welvavan.evie.Core.activities;

import org.json.JSONObject;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

class JsonRequestCallback extends JsonObjectTask {

    final CoreLayoutFragment screen;

    JsonRequestCallback(CoreLayoutFragment theScreen, String endpoint) {
        super(endpoint);

        screen = theScreen;
    }

    @Override
    public void onLoaded(JSONObject result) {
        screen.handleFetchResponse(result);
    }
}
