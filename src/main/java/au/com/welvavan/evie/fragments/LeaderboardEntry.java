/*
 * Plain data for one leaderboard row, along with the fragment that owns it.
 */
package au.com.welvavan.evie.fragments;

public class LeaderboardEntry {
	String name;
	int points;
	int position;
	int achievementCount;
	String imageUrl;
	String userId;
	final LeaderboardFragment owner;
	
	public LeaderboardEntry(LeaderboardFragment owner) {
		this.owner = owner;
	}
	
}
