package au.com.welvavan.evie.Core.activities;

/**
 * The session panel of a finished session: opens the module's interactive session, which shows
 * its results, one page deeper.
 */
class SessionResultClickListener extends SessionStartClickListener {

    /**
     * Takes the same action as a live session; the session page shows the results.
     */
    SessionResultClickListener(CoreLayoutFragment theScreen) {
        super(theScreen);
    }
}
