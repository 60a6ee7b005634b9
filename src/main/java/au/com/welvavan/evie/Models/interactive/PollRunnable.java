/*
 * Posted on the poller's Handler so that each run starts exactly one poll on that handler's
 * thread.
 */
package au.com.welvavan.evie.Models.interactive;

class PollRunnable implements Runnable {
    final SessionPoller poller;

    PollRunnable(SessionPoller poller) {
        this.poller = poller;
    }

    public void run() {
        poller.poll();
    }
}
