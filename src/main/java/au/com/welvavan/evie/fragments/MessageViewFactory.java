/*
 * Builds each text view the message switcher flips between: centred text at 22 sp in a fixed
 * colour, created from the fragment's activity.
 */
package au.com.welvavan.evie.fragments;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

class MessageViewFactory implements ViewSwitcher.ViewFactory {
	final VotingFragment fragment;

	MessageViewFactory( VotingFragment fragment ) {
		this.fragment = fragment;
	}
	@Override
	public View makeView() {
    	TextView view = new TextView( fragment.getActivity() );
		view.setTextSize( 22 );
		view.setTextColor( -13816531 );
		view.setGravity( Gravity.CENTER );
		return view;
	}
}
