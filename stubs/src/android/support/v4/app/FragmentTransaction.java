// Stand-in for the Android support library's FragmentTransaction: hands on to the platform
// android.app.FragmentTransaction.
package android.support.v4.app;

/**
 * A set of fragment changes on one activity's manager.
 */
public class FragmentTransaction {

    private final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    /** Adds the fragment into the container view with this id, under the tag. */
    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        platform.add(containerViewId, fragment, tag);
        return this;
    }

    /** Replaces the fragments of the container view with this one, under the tag. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        platform.replace(containerViewId, fragment, tag);
        return this;
    }

    /** Removes the fragment. */
    public FragmentTransaction remove(Fragment fragment) {
        platform.remove(fragment);
        return this;
    }

    /** Puts this transaction on the back stack, so back undoes it. */
    public FragmentTransaction addToBackStack(String name) {
        platform.addToBackStack(name);
        return this;
    }

    /** Schedules the changes. */
    public int commit() {
        return platform.commit();
    }

    /** Schedules the changes even after the activity saved its state. */
    public int commitAllowingStateLoss() {
        return platform.commitAllowingStateLoss();
    }
}
