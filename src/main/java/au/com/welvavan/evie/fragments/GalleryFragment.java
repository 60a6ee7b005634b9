package au.com.welvavan.evie.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.gov.qld.qfes.cgesdeploy.R;

import java.util.Locale;

import org.json.JSONArray;

/**
 * The project's gallery: a grid of thumbnails of the media the server lists at galleryUrl, a tap
 * opening the full image; the no-data image, which flashes on every third tap, when there is none.
 */
public class GalleryFragment extends Fragment {

    /** The media list ({"location"} each); null until loaded or when loading failed. */
    JSONArray mediaItems;
    /** The project's gallery address: the media list, and the images below it. */
    String galleryUrl;
    /** Taps on the no-data image since it last flashed (TripleTapListener). */
    int noDataTaps;

    GridView grid;
    ImageView noData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An English locale keeps the project id in ASCII digits whatever the device language.
        galleryUrl = String.format(Locale.ENGLISH, ApiEndpoints.imageUrlFormat, AppConfig.getInstance(getActivity()).projectId);
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.WHITE);

        int spacing = DeviceUtils.dpToPx(4, getActivity());
        grid = new GridView(getActivity());
        // As many 110 dp columns as fit. A 360 dp screen leaves 352 dp inside the padding, which
        // fits (352 + 4) / (110 + 4) = 3 columns.
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(DeviceUtils.dpToPx(110, getActivity()));
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        grid.setPadding(spacing, spacing, spacing, spacing);
        grid.setAdapter(new ImageGridAdapter(this));
        grid.setOnItemClickListener(new FullImageClickListener(this));
        root.addView(grid);

        noData = new ImageView(getActivity());
        noData.setImageResource(R.drawable.no_data);
        // Hidden until showMedia finds no media.
        noData.setVisibility(View.GONE);
        // TripleTapListener counts taps in noDataTaps.
        noData.setOnClickListener(new TripleTapListener(this, noData));
        root.addView(noData, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The result arrives in showMedia, as null when loading failed.
        new MediaListTask(this).execute();
        return root;
    }

    /** Shows the media listed; the no-data image when there are none or the list failed to load. */
    void showMedia(JSONArray items) {
        // The adapter reads mediaItems, so this must be set before the change is announced.
        mediaItems = items;
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        // A failed load and an empty list both show the no-data image.
        noData.setVisibility(items == null || items.length() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Shows the pressed no-data image for a moment; NoDataRunnable puts the plain one back. */
    void showPlaceholder(ImageView imageView) {
        imageView.setImageResource(R.drawable.no_dataw);
        // The plain image comes back after 300 ms.
        imageView.postDelayed(new NoDataRunnable(this, imageView), 300);
    }
}
