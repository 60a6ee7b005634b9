/*
 * Download queue for floor map images. It shows progress as a message on the fragment's activity
 * and hides the progress display once the queue reports that everything has downloaded.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;

import au.com.welvavan.evie.Core.activities.BaseActivity;
import au.com.welvavan.evie.Models.tasks.DownloadQueue;

class MapDownloader extends DownloadQueue
{
	final WayfindingSelectorFragment fragment;

	MapDownloader(WayfindingSelectorFragment fragment, Context context)
	{
		super(context);
		this.fragment = fragment;
	}

	@Override
	public void onAllDownloaded()
	{
		fragment.hideProgress();
	}

	@Override
	public void onProgress(int downloaded, int total)
	{
		((BaseActivity)fragment.getActivity()).setMessageText(String.format("Downloading %d of %d", downloaded, total));
	}
}
