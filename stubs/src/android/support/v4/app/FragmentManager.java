// Stand-in for the Android support library's FragmentManager: hands on to the platform
// android.app.FragmentManager of the host activity.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up and changes the support Fragments of one activity through its platform manager.
 */
public class FragmentManager {

    private final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    /** The added support fragment with this tag, or null. */
    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment found = platform.findFragmentByTag(tag);
        return found instanceof Fragment ? (Fragment) found : null;
    }

    /** The support fragments currently added, in the order they were added. */
    public List<Fragment> getFragments() {
        List<Fragment> result = new ArrayList<Fragment>();
        for (android.app.Fragment fragment : platform.getFragments()) {
            if (fragment instanceof Fragment) {
                result.add((Fragment) fragment);
            }
        }
        return result;
    }
}
