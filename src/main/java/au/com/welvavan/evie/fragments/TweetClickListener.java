/*
 * Opens a tapped tweet from the hashtag list. It takes the row's item from the list adapter,
 * stores it on the fragment and asks the fragment to open it.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import au.com.welvavan.evie.Models.Logger;

import org.json.JSONObject;

class TweetClickListener implements AdapterView.OnItemClickListener
{
    final SocialMediaFragment fragment;

    TweetClickListener(SocialMediaFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
            Adapter adapter = parent.getAdapter();
            // The item must be a JSONObject; a failed cast or any other exception is logged by
            // message instead of crashing, and selectedTweet must be set before openSelectedTweet
            // reads it.
            fragment.selectedTweet = (JSONObject)adapter.getItem(position);
            fragment.openSelectedTweet();
        }
        catch (Exception e)
        {
            // Logged, instead of crashing
            Logger.error(e.getMessage());
        }
    }
}
