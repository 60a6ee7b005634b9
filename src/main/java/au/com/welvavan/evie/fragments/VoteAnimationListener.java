package au.com.welvavan.evie.fragments;

import com.nineoldandroids.animation.Animator;

/**
 * Resets the fragment's animating flag when the set ends or is cancelled, so taps are accepted
 * again.
 */
class VoteAnimationListener implements Animator.AnimatorListener {
	final VotingFragment fragment;

	VoteAnimationListener( VotingFragment fragment ) {
		this.fragment = fragment;
	}
	@Override
	public void onAnimationStart( Animator animator ) {
	}
	@Override
	public void onAnimationEnd( Animator animator ) {
        fragment.animating = false;
	}
	@Override
	public void onAnimationCancel( Animator animator ) {
        fragment.animating = false;
	}
	@Override
	public void onAnimationRepeat( Animator animator ) {
	}
}
