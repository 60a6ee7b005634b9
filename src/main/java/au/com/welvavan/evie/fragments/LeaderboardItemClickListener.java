/*
 * Opens the public profile of a tapped leaderboard row. It first stores the tapped position in the
 * fragment's pendingScrollPosition, then looks up the entry's userId through the fragment's
 * adapter. If the lookup throws, it logs a warning and returns without navigating.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.AdapterView;

import au.com.welvavan.evie.Core.activities.BaseActivity;
import au.com.welvavan.evie.Models.Logger;

class LeaderboardItemClickListener implements AdapterView.OnItemClickListener {
	final LeaderboardFragment owner;
	LeaderboardItemClickListener(LeaderboardFragment owner) { this.owner = owner; }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.pendingScrollPosition = position;
		String publicProfileId = null;
		try {
			publicProfileId = owner.adapter.getEntry(position).userId;
		} catch (Exception e) {
			Logger.warn(e.getMessage());
			return;
		}
		((BaseActivity)owner.getActivity()).openPublicProfileDefault(owner.getActivity(), publicProfileId, owner.pageIndex);
	}
}
