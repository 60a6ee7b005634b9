/*
 * Supplies square thumbnail ImageViews for the gallery grid, one for each entry in the owner's
 * mediaItems array. Each thumbnail is loaded asynchronously with Picasso from the owner's gallery
 * URL.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.gov.qld.qfes.cgesdeploy.R;

import com.squareup.picasso.Picasso;

import java.util.Locale;

class ImageGridAdapter extends BaseAdapter {

    final GalleryFragment owner;

    ImageGridAdapter(GalleryFragment owner) {
        this.owner = owner;
    }

    @Override
    public int getCount() {
        // A null mediaItems array counts as zero items, so the grid shows nothing until the array
        // is set.
        return owner.mediaItems == null ? 0 : owner.mediaItems.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // New views are 110dp square and center-cropped over a light grey background; recycled
        // views keep those settings and are only reset below.
        if (convertView == null) {
            int size = DeviceUtils.dpToPx(110, owner.getActivity());
            imageView = new ImageView(owner.getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xFFEEEEEE);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        } else {
            imageView = (ImageView) convertView;
        }

        // Resetting to the blank thumbnail first stops a recycled view from showing the previous
        // position's image while the new load runs.
        imageView.setImageResource(R.drawable.blank_thumbnail);
        String.format(Locale.ENGLISH, ApiEndpoints.imageUrlFormat, AppConfig.getInstance(owner.getActivity()).projectId);
        try {
            // The thumbnail URL is the gallery URL, then t_, then the item's location. A missing
            // location leaves the blank thumbnail in place.
            Picasso.with(owner.getActivity())
                    .load(owner.galleryUrl + "t_" + owner.mediaItems.getJSONObject(position).getString("location"))
                    .placeholder(R.drawable.blank_thumbnail)
                    .into(imageView);

        }
        catch(Exception e)
        {
        }
        return imageView;
    }
}
