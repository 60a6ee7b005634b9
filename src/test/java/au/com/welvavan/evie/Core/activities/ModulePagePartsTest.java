/*
 * Robolectric tests that start the app through Backend, open module pages by their menu titles,
 * and check what each page draws and what its rows do when tapped. Each test gets a fresh context
 * and MainActivity from setUp and reaches pages, rows and the server only through Backend helpers.
 * Work that ends later, such as a download, a forecast reply or a photo load, is waited for with
 * Backend.await before any check reads its result. The bookmarks test saves its ModuleStatus
 * records first, so they exist when the page is built.
 */
package au.com.welvavan.evie.Core.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.layout.ModuleStatus;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;
import au.gov.qld.qfes.cgesdeploy.R;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Module page parts 130-132, opened from the menu: a file download with its progress bar that
 * opens the file, the weather at each site with coordinates under a photo header, and the
 * bookmarks in sections under their kind labels.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulePagePartsTest {

    private Context context;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // get() on what Backend.start returns gives the running MainActivity that every test
        // drives.
        main = Backend.start(context).get();
    }

    @Test
    public void aGuideDownloadsWithItsProgressBarAndOpensAndAMissingOneIsReported() throws Exception {
        ModuleScreen guides = Backend.open(main, "Field guides");
        View row = Backend.tap(guides.getView(), "site-safety.txt");
        ViewGroup section = (ViewGroup) row.getParent();
        // The progress bar is expected as the row's next sibling in the same section, so this
        // lookup depends on that layout order.
        View progress = section.getChildAt(section.indexOfChild(row) + 1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The viewer intent and the saved file are checked only once the bar is gone.
        Backend.await(() -> progress.getVisibility() == View.GONE);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://au.gov.qld.qfes.cgesdeploy/files/downloads/site-safety.txt", open.getDataString());
        assertTrue(new String(Files.readAllBytes(DeviceUtils.getFile(context, "site-safety.txt").toPath())).startsWith("Site safety\n"));

        Backend.tap(guides.getView(), "roster-2025.txt");
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The file could not be downloaded.", ShadowToast.getTextOfLatestToast());
        // The first download's viewer intent was already taken above, so null here means the
        // failed download opened nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(DeviceUtils.getFile(context, "roster-2025.txt").exists());
    }

    @Test
    public void siteWeatherShowsTheForecastOfEachSiteWithCoordinatesUnderItsPhoto() throws Exception {
        ModuleScreen weather = Backend.open(main, "Site weather");
        // Forecasts arrive from the server after the page opens, so one site's text is waited for
        // before the rest are checked.
        Backend.await(() -> Backend.shows(weather, "Light rain, 18°C"));
        assertTrue(Backend.shows(weather, "Main venue") && Backend.shows(weather, "Partly cloudy, 24°C") && Backend.shows(weather, "Staging area"));
        assertFalse(Backend.shows(weather, "Field office"));
        // The forecast request path carries a coordinate pair, showing the request is built from
        // the site's coordinates.
        assertNotNull(Backend.server().lastRequest("/forecast/-27.5598,151.9507"));

        ImageView photo = (ImageView) weather.headerView.getView();
        // Passes once the header's drawable is a bitmap 64 pixels wide, the size the test expects
        // after the photo loads.
        Backend.await(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);
    }

    @Test
    public void bookmarksAreListedInSectionsUnderTheirKindLabels() throws Exception {
        // Three bookmarks are saved before the page opens; the arguments are template id first and
        // module id second.
        bookmark(22, 1);
        bookmark(10, 11);
        bookmark(10, 12);
        ModuleScreen bookmarks = Backend.open(main, "My bookmarks");

        assertEquals("Places", rowTop(bookmarks, "Parking"));
        // This row's section begins with a divider rather than a text label, so rowTop's TextView
        // cast cannot be used here.
        assertEquals(R.id.divider_view, ((ViewGroup) Backend.findText(bookmarks.getView(), "First aid").getParent()).getChildAt(0).getId());
        assertEquals("Other", rowTop(bookmarks, "Opening keynote"));
        Backend.tap(bookmarks.getView(), "Opening keynote");
        ModuleScreen session = Backend.top(main);
        assertEquals(22, session.template.id);
        assertEquals(1, session.moduleId);
    }

    private void bookmark(int templateId, int moduleId) {
        // ModuleRef takes the module id first and the template id second, the reverse of this
        // helper's parameter order.
        ModuleStatus status = ModuleStatusManager.getStatus(context, new ModuleRef(moduleId, templateId));
        status.bookmarked = true;
        status.save(context);
    }

    /** The text at the top of the list row that shows the text: its section header. */
    private static String rowTop(ModuleScreen page, String text) {
        // This assumes the first child of the row's parent is a TextView header; a section
        // starting with a divider would make the cast fail.
        return ((TextView) ((ViewGroup) Backend.findText(page.getView(), text).getParent()).getChildAt(0)).getText().toString();
    }
}
