package au.com.welvavan.evie.Core.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.welvavan.evie.Core.ContentNavigator;
import au.com.welvavan.evie.Models.ActivityCallbacks;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.h.ScreenConfig;
import au.com.welvavan.evie.Models.h.TileConfig;
import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.layout.ResourcePair;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The home menu ("MenuFragment"): the project's tiles, when its data defines a tile screen
 * (module 3/1, value 300: a JSON array of screens), then its top-level entries that pass their
 * rules. An entry opens its target module (values 131/132).
 */
public class SyncFragment extends Fragment {

    /** The home module's value that holds the tile screens. */
    static final int SCREENS_KEY = 300;

    /**
     * Null until the view exists, so reload does nothing before then.
     */
    LinearLayout content;
    /**
     * Every tile screen parsed from value 300, refilled on each reload.
     */
    ArrayList<ScreenConfig> screens = new ArrayList<>();
    /**
     * Stack of the screens opened by tiles; the last one is shown and back pops it.
     */
    ArrayList<ScreenConfig> shownScreens = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        reload();
        return scroll;
    }

    /** Rebuilds the menu from the local database. */
    public void reload() {
        if (content == null) {
            return;
        }
        AppConfig config = AppConfig.getInstance(getActivity());
        screens.clear();
        try {
            // Missing or malformed JSON is logged and leaves no screens, so the menu then shows
            // its entries only.
            JSONArray data = new JSONArray(config.getValue(3, 1, SCREENS_KEY));
            for (int i = 0; i < data.length(); i++) {
                ScreenConfig screen = new ScreenConfig();
                screen.fromJson(data.getJSONObject(i));
                screens.add(screen);
            }
        } catch (Exception e) {
            Logger.log("No tile screens: " + e.getMessage());
        }
        // The stack is kept across reloads; only an empty stack starts again at the first screen.
        if (shownScreens.isEmpty() && !screens.isEmpty()) {
            shownScreens.add(screens.get(0));
        }
        render();
    }

    private void render() {
        AppConfig config = AppConfig.getInstance(getActivity());
        content.removeAllViews();
        int padding = DeviceUtils.dpToPx(16, getActivity());

        TextView title = new TextView(getActivity());
        // The title text is value 1 of module 2/1, and the title uses config colours 9 and 8.
        title.setText(config.getValue(2, 1, 1));
        title.setTextSize(22);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(config.getColor(9));
        title.setBackgroundColor(config.getColor(8));
        title.setPadding(padding, padding, padding, padding);
        content.addView(title);

        if (!shownScreens.isEmpty()) {
            // Only the screen on top of the stack shows its tiles.
            for (TileConfig tile : shownScreens.get(shownScreens.size() - 1).tiles) {
                addTile(tile);
            }
        }

        for (ResourcePair entry : ModuleQueries.getEnabledEntries(getActivity())) {
            TextView row = new TextView(getActivity());
            row.setText(config.getValue(entry.first.getTemplateId(), entry.first.getModuleId(), 1));
            row.setTextSize(18);
            row.setPadding(padding, padding, padding, padding);
            // The tag carries the entry for MenuEntryClickListener.
            row.setTag(entry);
            row.setOnClickListener(new MenuEntryClickListener(this));
            content.addView(row);
        }
    }

    private void addTile(TileConfig tile) {
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setAlpha(tile.alpha);
        image.setVisibility(tile.visible ? View.VISIBLE : View.GONE);
        image.setContentDescription(tile.id);
        // The tag carries the tile for TileClickListener.
        image.setTag(tile);
        image.setOnClickListener(new TileClickListener(this));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(tile.height, getActivity()));
        params.topMargin = DeviceUtils.dpToPx(tile.marginTop, getActivity());
        content.addView(image, params);
        Picasso.with(getActivity()).load(ApiEndpoints.imageBaseUrl + tile.image).into(image);
    }

    /**
     * Runs a tile: qr scans a code, project switches project, screen shows another tile screen,
     * back returns to the previous one; the other tiles only show their image.
     */
    void runTile(TileConfig tile) {
        BaseActivity host = (BaseActivity) getActivity();
        // Type 1 switches project, 2 pushes a screen, 4 scans, and 6 goes back; any other type
        // does nothing.
        switch (tile.type) {
            case 1:
                host.goToProject(tile.id);
                break;
            case 2:
                // Every screen with a matching id is pushed and drawn, so duplicate ids push more
                // than one screen.
                for (ScreenConfig screen : screens) {
                    if (screen.id.equals(tile.id)) {
                        shownScreens.add(screen);
                        render();
                    }
                }
                break;
            case 4:
                // Scanning starts through the camera permission request rather than directly.
                host.requestCameraPermission();
                break;
            case 6:
                // The first screen is never popped, so back on the root screen does nothing.
                if (shownScreens.size() > 1) {
                    shownScreens.remove(shownScreens.size() - 1);
                    render();
                }
                break;
        }
    }

    /** Opens a menu entry's target module above the menu; an entry without a target opens itself. */
    void openEntry(ResourcePair entry) {
        // A target template id of 0 marks an entry that has no target.
        ModuleRef target = entry.second.getTemplateId() == 0 ? entry.first : entry.second;
        openModule(target.getTemplateId(), target.getModuleId(), 0, null);
    }

    /** Opens the target of the menu entry (header) whose module id is tag, at stack id level. */
    public void openHeader(int tag, int level) {
        // The first enabled entry whose own module id matches is used; with no match nothing
        // opens.
        for (ResourcePair entry : ModuleQueries.getEnabledEntries(getActivity())) {
            if (entry.first.getModuleId() == tag) {
                // Unlike openEntry, this does not replace a missing target with the entry itself.
                openModule(entry.second.getTemplateId(), entry.second.getModuleId(), level, null);
                return;
            }
        }
    }

    public void openModule(int templateId, int moduleId, int stackId, Object contentArguments) {
        ContentNavigator.navigate(getActivity(), (ActivityCallbacks) getActivity(), templateId, moduleId, contentArguments, stackId, 0);
    }

    /** Syncs the content with the server again; with reload set, rebuilds the menu when done. */
    public void sync(boolean showProgress, boolean reload) {
        if (showProgress) {
            ((BaseActivity) getActivity()).showProgress(null, false);
        }
        new MenuSyncTask(this, showProgress, reload).execute();
    }
}
