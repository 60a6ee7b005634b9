/*
 * Binds a list of LeaderboardEntry rows to leaderboard_cell views for LeaderboardFragment. getView
 * reuses a recycled row when given one and sets every styled property on each call, so no colour
 * or image carries over from the entry shown before. Styling depends on rank, on whether the row
 * is the signed-in user, and on achievement progress. Images load through Picasso using the
 * fragment's activity.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.gov.qld.qfes.cgesdeploy.R;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds one row per leaderboard entry. totalAchievements is the number of achievements there are,
 * and rows that reach it get the first-place colour.
 */
class LeaderboardAdapter extends BaseAdapter {

	/**
	 * Supplies the resources for the first-place colour and the activity Picasso loads with.
	 */
	final LeaderboardFragment owner;
	/**
	 * The caller's list itself is kept, so later changes to it show after notifyDataSetChanged.
	 */
	private ArrayList<LeaderboardEntry> entries;
	private Context context;
	private int totalAchievements;
	AppConfig session;
	DecimalFormat pointsFormat;

	public LeaderboardAdapter(LeaderboardFragment owner, Context context, ArrayList<LeaderboardEntry> entries, int totalAchievements) {
		this.owner = owner;
		this.context = context;
		this.entries = entries;
		this.totalAchievements = totalAchievements;
		session = AppConfig.getInstance(context);
		// Groups digits in thousands; for example, 1234567 becomes 1,234,567 with an English
		// locale's separator.
		pointsFormat = new DecimalFormat("#,###,###,###");
	}

	public LeaderboardEntry getEntry(int index) {
		return this.entries.get(index);
	}
	@Override
	public int getCount() {
		return this.entries.size(); 
	}

	@Override
	public Object getItem(int index) {
		return this.entries.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is just the row index, so ids change whenever the list order does.
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.leaderboard_cell, null, false);
		}

		TextView userName = (TextView)view.findViewById(R.id.leaderboard_user_name);
		TextView userPoints = (TextView)view.findViewById(R.id.leaderboard_user_points);
		ImageView userProfilePicture = (ImageView)view.findViewById(R.id.leaderboard_profile_picture);
		TextView userPosition = (TextView)view.findViewById(R.id.leaderboard_user_position);
		TextView achievementCount = (TextView)view.findViewById(R.id.leaderboard_achievement_count_text);
		ImageView achievementIcon = (ImageView)view.findViewById(R.id.leaderboard_achievement_icon);
		View positionBackground = view.findViewById(R.id.leaderboard_user_position_background);

		// Reset to the blank thumbnail first, so a recycled row does not show the previous user's
		// picture while Picasso loads.
		userProfilePicture.setImageResource(R.drawable.blank_thumbnail);

		userName.setText(this.entries.get(index).name);

		// Ranks 1 to 3 get their own background drawable with white text; any other rank gets a
		// white background and black text.
		switch (this.entries.get(index).position) {
		case 1:
			positionBackground.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.leaderboard_position_1));
			userPosition.setTextColor(Color.WHITE);
			break;
			
		case 2:
			positionBackground.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.leaderboard_position_2));
			userPosition.setTextColor(Color.WHITE);
			break;
			
		case 3:
			positionBackground.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.leaderboard_position_3));
			userPosition.setTextColor(Color.WHITE);
			break;

		default:
			positionBackground.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
			userPosition.setTextColor(Color.BLACK);
			break;
		}

		// The signed-in user's row is found by comparing userId with the profile's publicId, and
		// its name and points take colour 11.
		if (this.entries.get(index).userId.equals(this.session.getProfileValue("publicId"))) {
			userName.setTextColor(this.session.getColor(11));
			userPoints.setTextColor(this.session.getColor(11));
		}
		else {
			userName.setTextColor(Color.parseColor("#000000"));
			userPoints.setTextColor(Color.parseColor("#000000"));
		}

		// Only an exact match counts, so 4 of 5 stays black.
		if (this.entries.get(index).achievementCount == this.totalAchievements) {
			achievementIcon.setColorFilter(owner.getResources().getColor(R.color.leaderboardFirstPlace));
			achievementCount.setTextColor(owner.getResources().getColor(R.color.leaderboardFirstPlace));
		} else {
			achievementIcon.setColorFilter(Color.parseColor("#000000"));
			achievementCount.setTextColor(Color.parseColor("#000000"));
		}


		// The formatted number is followed by " Points", for example "1,500 Points".
		userPoints.setText(pointsFormat.format(entries.get(index).points) +" Points");

		// Shows progress, for example "3/5" when totalAchievements is 5.
		achievementCount.setText(entries.get(index).achievementCount + "/" + this.totalAchievements);

		Picasso.with(owner.getActivity()).load(this.entries.get(index).imageUrl).placeholder(R.drawable.blank_thumbnail).into(userProfilePicture);

		// Position number with its ordinal suffix in superscript
		Spanned listItemText = Html.fromHtml(String.valueOf(this.entries.get(index).position) + "<sup><small>" + DeviceUtils.getOrdinalSuffix(this.entries.get(index).position) + "</small></sup>");
		userPosition.setText(listItemText);

		return view;
	}

}
