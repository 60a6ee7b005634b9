/*
 * Shows a JSON array of tweets in a list, one row per element; getView builds a row in code the
 * first time and afterwards refills the two text views of a recycled row.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of tweets (Twitter v1.1 objects): the author's name and @screen_name over the text.
 */
public class TweetListAdapter extends BaseAdapter {

    private final Context context;
    private final JSONArray tweets;

    public TweetListAdapter(Context context, JSONArray tweets) {
        this.context = context;
        this.tweets = tweets;
    }

    @Override
    public int getCount() {
        // The adapter keeps a reference to the array it was given, so the row count follows that
        // array's current length.
        return tweets.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject gives null for a position whose element is not a JSON object.
        return tweets.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on convertView being a row built below, with the author at child 0 and
        // the text at child 1.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = DeviceUtils.dpToPx(12, context);
            row.setPadding(padding, padding, padding, padding);
            TextView author = new TextView(context);
            author.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(author);
            row.addView(new TextView(context));
        }
        JSONObject tweet = getItem(position);
        // A tweet without a "user" object gets an empty author line; otherwise name "Ann" and
        // screen_name "ann" show as "Ann @ann".
        JSONObject user = tweet.optJSONObject("user");
        ((TextView) row.getChildAt(0)).setText(user == null ? "" : user.optString("name") + " @" + user.optString("screen_name"));
        ((TextView) row.getChildAt(1)).setText(tweet.optString("text"));
        return row;
    }
}
