/*
 * Reads every value from AppConfig by the child's template and module id, and inflates
 * R.layout.list_row without attaching it, so the caller adds the returned row to its list.
 */
package au.com.welvavan.evie.Core;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DateFormatter;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.gov.qld.qfes.cgesdeploy.R;

import com.squareup.picasso.Picasso;

/**
 * A detailed row for a child module: its title (value 1) and subtitle (value 2), with code 100
 * its thumbnail, with code 101 its time range.
 */
public class ItemViewFactory {

    /** The row, or null when the module has no title. */
    public static View create(Context context, LayoutInflater inflater, ModuleRef child, int code) {
        AppConfig config = AppConfig.getInstance(context);
        String title = config.getValue(child.getTemplateId(), child.getModuleId(), 1);
        // Callers must handle the null row for an untitled module.
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        // With no parent, the row's root layout attributes take effect only once the caller adds
        // it.
        View row = inflater.inflate(R.layout.list_row, null, false);
        ((TextView) row.findViewById(R.id.list_title)).setText(title);
        String subtitle = config.getValue(child.getTemplateId(), child.getModuleId(), 2);
        if (code == 101) {
            // Puts the time range on the first line; if the subtitle is empty, the trailing
            // newline is trimmed below, leaving just the range.
            subtitle = DateFormatter.formatRange(child.getTemplateId(), child.getModuleId(), config) + "\n" + subtitle;
        }
        ((TextView) row.findViewById(R.id.list_subtitle)).setText(subtitle.trim());
        ImageView image = (ImageView) row.findViewById(R.id.list_image);
        String thumbnail = config.getImageName(child.getTemplateId(), child.getModuleId(), 1);
        // The thumbnail is fetched as "t_" plus the image name from the image base URL, with the
        // blank drawable shown until Picasso loads it.
        if (code == 100 && !TextUtils.isEmpty(thumbnail)) {
            image.setImageResource(R.drawable.blank_thumbnail);
            Picasso.with(context).load(ApiEndpoints.imageBaseUrl + "t_" + thumbnail).into(image);
        } else {
            // Code 101 and modules without an image get no image slot at all.
            image.setVisibility(View.GONE);
        }
        return row;
    }
}
