package au.com.welvavan.evie;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.tasks.AppInitTask;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one server stand-in per test JVM, the app pointed at it, and waits for async work.
 */
public final class Backend {

    private static StubServer server;

    /** Starts the server stand-in once and points the app's server setting at it. */
    public static StubServer connect(Context context) throws Exception {
        if (server == null) {
            server = new StubServer(0);
            server.start();
        }
        DeviceUtils.saveString(context, "KEY_SERVER_URL", server.getBaseUrl());
        AppConfig.reset();
        AppConfig.getInstance(context);
        return server;
    }

    /** Runs the app's start-up sync against the server and returns its status and target. */
    public static Object[] sync(Context context) throws Exception {
        final Object[] result = new Object[2];
        new AppInitTask(context) {
            @Override
            public void onInitResult(int statusCode, String message) {
                result[0] = statusCode;
                result[1] = message;
            }
        }.execute();
        await(() -> result[0] != null);
        return result;
    }

    /** Taps the menu entry that shows the text and returns the page it opens. */
    public static android.app.Fragment openEntry(MainActivity main, String entry) {
        findText(main.getWindow().getDecorView(), entry).performClick();
        return main.getFragmentManager().findFragmentById(au.gov.qld.qfes.cgesdeploy.R.id.main_content);
    }

    /** The first view under view that shows the text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Waits until the wayfinding map and both floor images of the project's venue are in and the
     * selector's progress dialog is gone, so no download of an opened selector outlives its test.
     */
    public static void awaitWayfinding(Context context) throws Exception {
        await(() -> au.com.welvavan.wayfinding.route.WayfindingMap.getInstance() != null
                && new java.io.File(DeviceUtils.getStorageDir(context), "wf1_ground.png").exists()
                && new java.io.File(DeviceUtils.getStorageDir(context), "wf1_level1.png").exists()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                        && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            looper.idle();
            Thread.sleep(10);
        }
    }
}
