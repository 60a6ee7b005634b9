/*
 * Loads the hashtag feed through ApiTask and binds the returned tweets to the fragment's list.
 * onResult always hides the shared progress bar, whether or not data arrived.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import au.com.welvavan.evie.Models.TweetListAdapter;
import au.com.welvavan.evie.Models.ApiTask;

import org.json.JSONArray;

class FeedLoadTask extends ApiTask
{
	final SocialMediaFragment fragment;

	FeedLoadTask(SocialMediaFragment fragment, Context parentContext, String params)
	{
		super(parentContext, params);
		this.fragment = fragment;
	}

    @Override
    public void onResult(JSONArray jsonArray)
    {
        fragment.progressBar.setVisibility(View.GONE);

        // If the user switched to a web tab before the result came back, the only child is a
        // WebView, so the data is dropped; a null array leaves the list empty.
        if (jsonArray != null && fragment.contentHolder.getChildCount() == 1) // have data, and have listview ready
        {
            View contentView = fragment.contentHolder.getChildAt(0);

            if (contentView instanceof ListView) // know it's first child
                ((ListView) contentView).setAdapter(new TweetListAdapter(fragment.getActivity(), jsonArray));
        }
    }
}
