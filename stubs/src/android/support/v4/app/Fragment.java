// Stand-in for the Android support library's Fragment: hands on to android.app.Fragment.
package android.support.v4.app;

/**
 * A platform Fragment under the support library's name.
 */
public class Fragment extends android.app.Fragment {
}
