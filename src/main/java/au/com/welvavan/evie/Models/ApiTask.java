package au.com.welvavan.evie.Models;

import android.content.Context;
import android.net.Uri;

import au.com.welvavan.evie.Models.tasks.JsonArrayTask;

import org.json.JSONArray;

/**
 * Searches the posts for a hashtag (ApiEndpoints.tweetSearchUrl) and hands the tweets, or null on
 * failure, to onResult on the UI thread.
 */
public abstract class ApiTask extends JsonArrayTask {

    public ApiTask(Context context, String query) {
        // AppConfig must have set the server first, or the URL starts with "null". Uri.encode
        // keeps the term one value, e.g. "#fire ban" becomes "%23fire%20ban".
        super(ApiEndpoints.tweetSearchUrl + Uri.encode(query));
    }

    public abstract void onResult(JSONArray tweets);

    @Override
    public void onLoaded(JSONArray result) {
        onResult(result);
    }
}
