/*
 * Opens an image URL from the main activity and checks the intent that starts FullImageActivity.
 * It then waits until the image view holds a drawable and checks that tapping the view finishes
 * the activity.
 */
package au.com.welvavan.evie.SharedUI;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.ApiEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen image: openFullImage shows the URL's image, and a tap closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class FullImageActivityTest {

    @Test
    public void openFullImageShowsTheUrlAndATapCloses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = Backend.start(context).get();
        String url = ApiEndpoints.imageBaseUrl + "welcome.png";

        main.openFullImage(url);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), intent.getComponent().getClassName());
        // The URL is passed on unchanged in the imageUrl extra.
        assertEquals(url, intent.getStringExtra("imageUrl"));
        FullImageActivity image = Robolectric.buildActivity(FullImageActivity.class, intent).setup().get();
        // The image view is read as the first child of the activity's content frame.
        ImageView view = (ImageView) ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
        // Picasso delivers its results in batches 200 ms apart, so the clock has to move.
        Backend.await(() -> {
            // Each poll moves the clock 100 ms, so two polls cover one 200 ms batch.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return view.getDrawable() != null;
        });
        view.performClick();
        assertTrue(image.isFinishing());
    }
}
