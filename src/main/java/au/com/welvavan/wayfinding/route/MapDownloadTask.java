/*
 * Takes the downloaded JSON route data, builds a WayfindingMap from it, stores that map as the
 * shared instance and reports the outcome through the callback. A null document, or any exception
 * while parsing, reports false and leaves the previous instance in place. Otherwise the callback
 * reports true.
 */
package au.com.welvavan.wayfinding.route;

import android.content.Context;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

import org.json.JSONObject;

final class MapDownloadTask extends JsonObjectTask {

    final Context context;
    final DownloadCallback callback;

    MapDownloadTask(String url, DownloadCallback updateListener, Context context) {
        super(url);
        this.callback = updateListener;
        this.context = context;
    }

    @Override
    public void onLoaded(JSONObject data) {

        if( data == null ) {
            this.callback.onDownloaded(false);
            return;
        }

        try {
            WayfindingMap.instance = new WayfindingMap(context, data, 1);
        } catch ( Exception e ) {
            this.callback.onDownloaded(false);
            return;
        }

        this.callback.onDownloaded(WayfindingMap.instance != null);
    }
}
