package au.com.welvavan.evie.fragments;

/**
 * The feed's first load, after its page has come in.
 */
class DelayedShowRunnable implements Runnable {

    final FeedFragment fragment;

    DelayedShowRunnable(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // null loads the threads from the top.
        fragment.loadThreads(null);
    }
}
