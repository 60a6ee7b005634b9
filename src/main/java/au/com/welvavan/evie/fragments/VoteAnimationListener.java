package au.com.welvavan.evie.fragments;

import com.e.a.a_2;
import com.e.a.b_2;

/**
 * Only the third callback resets the fragment's animating flag so taps are accepted again.
 */
class VoteAnimationListener implements b_2 {
	final VotingFragment fragment;

	VoteAnimationListener( VotingFragment fragment ) {
		this.fragment = fragment;
	}
	@Override
	public void a( a_2 animator ) {
	}
	@Override
	public void b( a_2 animator ) {
	}
	@Override
	public void c( a_2 animator ) {
        fragment.animating = false;
	}
	@Override
	public void d( a_2 animator ) {
	}
}
