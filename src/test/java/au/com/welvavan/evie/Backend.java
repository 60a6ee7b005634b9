package au.com.welvavan.evie;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.SessionStore;
import au.com.welvavan.evie.Models.tasks.AppInitTask;
import au.gov.qld.qfes.cgesdeploy.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one server stand-in per test JVM, the app pointed at it and started, waits for
 * async work, and the taps and look-ups the screen tests share.
 */
public final class Backend {

    /**
     * Kept for the whole JVM: started on the first connect and never stopped here.
     */
    private static StubServer server;

    /** Starts the server stand-in once and points the app's server setting at it. */
    public static StubServer connect(Context context) throws Exception {
        if (server == null) {
            // With port 0 the port is known only after start, so the URL is read back from
            // getBaseUrl.
            server = new StubServer(0);
            server.start();
        }
        DeviceUtils.saveString(context, "KEY_SERVER_URL", server.getBaseUrl());
        // Reset and then getInstance, so the app reads the new server URL now rather than keeping
        // the old one.
        AppConfig.reset();
        AppConfig.getInstance(context);
        return server;
    }

    /** Points the app's server setting at a port where no server answers. */
    public static void disconnect(Context context) {
        // Port 1 is expected to refuse connections, so requests fail at once instead of hanging.
        DeviceUtils.saveString(context, "KEY_SERVER_URL", "http://localhost:1/");
        AppConfig.reset();
        AppConfig.getInstance(context);
    }

    /** The server stand-in that connect started. */
    public static StubServer server() {
        return server;
    }

    /** The page at the URL as the server stand-in serves it. */
    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the app's start-up sync against the server and returns its status and target. */
    public static Object[] sync(Context context) throws Exception {
        // result[0] stays null until onInitResult runs; await runs the main looper until it is
        // set.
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

    /**
     * Starts the app as Loader hands it on: connected to the server, synced, its settings read
     * again, and the main activity showing the menu.
     */
    public static ActivityController<MainActivity> start(Context context) throws Exception {
        connect(context);
        // Sync first, then reset, so the activity built next reads the settings the sync wrote.
        sync(context);
        AppConfig.reset();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Logs the profile in: saves its session of project cges and has the app read it again. */
    public static void login(Context context, String profileId) {
        SessionStore session = new SessionStore();
        // The saved session is loaded first so that only profileId changes.
        session.load(context, "cges");
        session.profileId = profileId;
        session.save(context);
        // Reset so the next AppConfig.getInstance sees the logged-in profile.
        AppConfig.reset();
    }

    /** Taps the menu entry that shows the text and returns the page it opens. */
    public static <T extends Fragment> T openEntry(MainActivity main, String entry) {
        findText(main.getWindow().getDecorView(), entry).performClick();
        return top(main);
    }

    /** Taps the menu entry, lets the page's entry animation run and returns the page. */
    public static <T extends Fragment> T open(MainActivity main, String entry) {
        T page = openEntry(main, entry);
        // 400 ms of looper time lets the entry animation finish before the page is handed back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return page;
    }

    /** The page on top of the main activity's stack. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T top(MainActivity main) {
        // Unchecked cast: a wrong T fails only where the caller uses the result.
        return (T) main.getFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Taps the view under root that shows the text, or the nearest parent that takes taps, and
     * returns the view tapped.
     */
    public static View tap(View root, String text) {
        View view = findText(root, text);
        // An exception ends the climb if the text is not found or no ancestor up to the root takes
        // taps.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return view;
    }

    /** Whether the page's view shows the text. */
    public static boolean shows(Fragment page, String text) {
        return findText(page.getView(), text) != null;
    }

    /** The first view under view that shows the text, or null. */
    public static View findText(View view, String text) {
        // contentEquals compares content, so styled CharSequence text matches as well as plain
        // strings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order; the first match is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The views of the type under root, in the order they are shown. */
    public static <T> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself comes first, then its descendants depth-first in child order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The text of the TextView with the id under view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the dialog's TextView with the id. */
    public static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** Drags a finger 300 px down the view and lets go. */
    public static void pull(View view) {
        long now = SystemClock.uptimeMillis();
        // Down at y 10, a move to 60 and up at 310, all at x 50: a 300 px drag.
        float[] ys = {10, 60, 310};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 50, ys[i], 0));
        }
    }

    /**
     * Waits until the wayfinding map and both floor images of the project's venue are in and the
     * selector's progress dialog is gone, so no download of an opened selector outlives its test.
     */
    public static void awaitWayfinding(Context context) throws Exception {
        // All four must hold together; a closed dialog alone does not mean both images are
        // written.
        await(() -> au.com.welvavan.wayfinding.route.WayfindingMap.getInstance() != null
                && new java.io.File(DeviceUtils.getStorageDir(context), "wf1_ground.png").exists()
                && new java.io.File(DeviceUtils.getStorageDir(context), "wf1_level1.png").exists()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                        && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline: work on other threads keeps going between passes.
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs only the tasks already posted; the sleep gives background threads time to
            // post more.
            looper.idle();
            Thread.sleep(10);
        }
    }
}
