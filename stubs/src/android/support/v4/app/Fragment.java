// Stand-in for the Android support library's Fragment: hands on to android.app.Fragment.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A platform Fragment carrying the support library's short names that the app's callers use:
 * g() activity, f() context, d()/b(Bundle) arguments, a(Intent) start activity, n() visible, and
 * the lifecycle hooks r() start, s() resume, t() pause, w() destroy, which the platform
 * callbacks call. Subclasses may override either the hook or the platform callback.
 */
public class Fragment extends android.app.Fragment {

    /** The host activity; every host in this app is a FragmentActivity. */
    public FragmentActivity g() {
        return (FragmentActivity) getActivity();
    }

    /** The host context. */
    public Context f() {
        return getContext();
    }

    /** The arguments bundle. */
    public Bundle d() {
        return getArguments();
    }

    /** Sets the arguments bundle. */
    public void b(Bundle args) {
        setArguments(args);
    }

    /** Starts an activity from this fragment. */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** Whether the fragment is added, shown and has a view on screen. */
    public boolean n() {
        return isVisible();
    }

    /** Start hook, called after the platform onStart. */
    public void r() {
    }

    /** Resume hook, called after the platform onResume. */
    public void s() {
    }

    /** Pause hook, called before the platform onPause. */
    public void t() {
    }

    /** Destroy hook, called before the platform onDestroy. */
    public void w() {
    }

    @Override
    public void onStart() {
        super.onStart();
        r();
    }

    @Override
    public void onResume() {
        super.onResume();
        s();
    }

    @Override
    public void onPause() {
        t();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        w();
        super.onDestroy();
    }
}
