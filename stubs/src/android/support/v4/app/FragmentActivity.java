// Stand-in for the Android support library's FragmentActivity: a platform Activity whose
// support FragmentManager hands on to the platform one.
package android.support.v4.app;

import android.app.Activity;

/**
 * An Activity that hosts support Fragments through the platform fragment manager.
 */
public class FragmentActivity extends Activity {

    private FragmentManager supportManager;

    /** The manager of this activity's fragments. */
    public FragmentManager getSupportFragmentManager() {
        if (supportManager == null) {
            // Unlike the support library, fragments live in the platform manager.
            supportManager = new FragmentManager(getFragmentManager());
        }
        return supportManager;
    }

    /** Back closes the top fragment of the back stack first; with none left, the activity. */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
